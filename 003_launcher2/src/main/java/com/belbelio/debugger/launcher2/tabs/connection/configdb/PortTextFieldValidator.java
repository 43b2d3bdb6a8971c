/*
 * Validates a port number for non-serial connections: it must be non-empty, then an integer, then
 * within 0 to 65535; serial connections skip every check.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import java.text.MessageFormat;

public class PortTextFieldValidator extends NumericTextFieldValidator {

	public PortTextFieldValidator(String fieldName) {
		super(fieldName);
	}
	
	public String validate(String txt, boolean serialConnection) {
		if (serialConnection) {
			return null;
		}
		String s = super.validate(txt, serialConnection);
		if (s != null) {
			return s;
		}
		
		try {
			int num = Integer.parseInt(txt);
			// Both bounds are inclusive: "0" and "65535" pass, while "65536" or "-1" get the
			// invalid-port message.
			if (num > 65535 || num < 0) {
				return MessageFormat.format(ConnectionDetailsMessages.M_INVALID_PORT_NUM, getName());
			}
			return null;
		} catch (NumberFormatException ex) {
			return MessageFormat.format(ConnectionDetailsMessages.M_VALIDATION_ERROR_BAD_INT, getName());
		}
	}
}
