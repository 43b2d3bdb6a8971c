/*
 * Checks an address field on non-serial connections: after the inherited empty check, each
 * character, in lower case, must be a digit, a letter a to z, a hyphen or a dot.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import java.text.MessageFormat;

public class AddressFieldValidator extends TextFieldValidator {
	
	private static final String VALID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz-.";

	public AddressFieldValidator(String fieldName) {
		super(fieldName);
	}
	@Override
	public String validate(String txt, boolean serialConnection) {
		if (serialConnection) {
			return null;
		}
		String s = super.validate(txt, serialConnection);
		if (s != null) {
			return s;
		}
		// For example "Host_1" lowers to "host_1" and is rejected at the '_'.
		String lower = txt.toLowerCase();
		for (int i = 0; i < lower.length(); i++) {
			if (VALID_CHARS.indexOf(lower.charAt(i)) == -1) {
				return MessageFormat.format(ConnectionDetailsMessages.M_VALIDATION_ERROR_BAD_ADDRESS, getName());
			}
		}
		return null;
	}
}
