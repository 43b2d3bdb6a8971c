/*
 * Validates a serial speed: on serial connections it must be non-empty, an integer and between 1
 * and 921600 inclusive, while other connections accept any text.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import java.text.MessageFormat;

public class SerialSpeedFieldValidator extends NumericTextFieldValidator {

	public SerialSpeedFieldValidator(String fieldName) {
		super(fieldName);
	}

	@Override
	public String validate(String txt, boolean serialConnection) {
		String s = super.validate(txt, serialConnection);
		if (!serialConnection) {
			return null;
		}
		if (s != null) {
			return s;
		}
		
		try {
			int num = Integer.parseInt(txt);
			// For example "0" or "1000000" get the speed message, and "115200" passes.
			if (num > 921600 || num < 1) {
				return MessageFormat.format(ConnectionDetailsMessages.M_INVALID_SERIAL_PORT_SPEED, getName());
			}
			return null;
		} catch (NumberFormatException ex) {
			return MessageFormat.format(ConnectionDetailsMessages.M_VALIDATION_ERROR_BAD_INT, getName());
		}
	}
}
