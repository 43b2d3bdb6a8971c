/*
 * Adds a parse-as-int check after the inherited non-empty check.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import java.text.MessageFormat;

public class NumericTextFieldValidator extends TextFieldValidator {

	public NumericTextFieldValidator(String fieldName) {
		super(fieldName);
	}
	
	public String validate(String txt, boolean serialConnection) {
		String s = super.validate(txt, serialConnection);
		if (s != null) {
			return s;
		}
		try {
			// parseInt accepts a sign, so "-5" passes here; "12a", or "3000000000" because it is
			// beyond int range, gets the bad-integer message.
			Integer.parseInt(txt);
			return null;
		} catch (NumberFormatException ex) {
			return MessageFormat.format(ConnectionDetailsMessages.M_VALIDATION_ERROR_BAD_INT, getName());
		}
	}
}
