/*
 * Requires a non-empty serial port field, but only on serial connections; for any other connection
 * it accepts every value.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

public class SerialPortFieldValidator extends TextFieldValidator {

	public SerialPortFieldValidator(String fieldName) {
		super(fieldName);
	}
	@Override
	public String validate(String txt, boolean serialConnection) {
		if (!serialConnection) {
			return null;
		}
		return super.validate(txt, serialConnection);
	}
}
