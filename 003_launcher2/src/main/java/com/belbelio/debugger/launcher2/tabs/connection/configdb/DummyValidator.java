/*
 * Accepts every input by returning null and ignores the field name; the factory uses it as its
 * fallback.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

public class DummyValidator implements IValidator {

	public DummyValidator(String fieldName) {
	}

	@Override
	public String validate(String txt, boolean serialConnection) {
		return null;
	}
}
