/*
 * Base validator that holds a display name and rejects empty text; subclasses call its validate
 * first and use getName in their own messages.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import java.text.MessageFormat;

public class TextFieldValidator implements IValidator {

	private String name;
	
	public TextFieldValidator(String fieldName) {
		name = fieldName;
		this.name = fieldName;
		// Strips a single trailing colon, so "Port:" is reported as "Port".
		if (name.endsWith(":")) {
			name = name.substring(0, name.length() - 1);
		}
	}

	public String validate(String txt, boolean serialConnection) {
		if (txt.isEmpty()) {
			return MessageFormat.format(ConnectionDetailsMessages.M_VALIDATION_ERROR_EMPTY_FIELD, name);
		}
		return null;
	}

	public String getName() {
		return name;
	}
}
