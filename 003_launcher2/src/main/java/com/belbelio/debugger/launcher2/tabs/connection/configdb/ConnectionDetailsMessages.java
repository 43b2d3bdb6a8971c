/*
 * Holds localizable message patterns as package-private static strings, which this package's
 * validators format with MessageFormat using the field name as argument. The static block passes
 * this class to LocalizedMessages.initialize when the class is first initialized.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class ConnectionDetailsMessages {

	static String M_EXTRA_SERIAL_INFO;
	static {
		LocalizedMessages.initialize(ConnectionDetailsMessages.class);
	}
	
	static String M_NO_PARAM_WIDGETS_MSG;
	static String M_CONNECTIONS_LABEL;
	static String M_CONNECTIONS_TOOLTIP;

	static String M_VALIDATION_ERROR_BAD_INT;
	static String M_VALIDATION_ERROR_NEGATIVE_INT;
	static String M_INVALID_PORT_NUM;
	static String M_INVALID_SERIAL_PORT_SPEED;
	
	static String M_VALIDATION_ERROR_EMPTY_FIELD;
	static String M_VALIDATION_ERROR_BAD_ADDRESS;
	
	static String M_UNNKOWN_ERROR_SOURCE;
	static String M_CONNECTION_CONFIG_ERROR_PREFIX;
	static String M_CONNECTION_CONFIG_ERROR_POSTFIX;
	static String M_CONNECTION_CONFIG_ERROR_DELIM;

	static String M_DESC_RSE_CONFIGURATION;
	static String M_DESC_RSE_CONFIGURATION_EMPTY;
	static String M_LABEL_RSE_CONFIGURATION;

	static String M_DISCONNECT_TERMINATOR_LABEL;
	static String M_DISCONNECT_TERMINATOR_TOOLTIP;

	static String M_EXTENDED_MODE_LABEL;
	static String M_EXTENDED_MODE_TOOLTIP;

	static String M_USE_RSE_HOST_LABEL;
	static String M_USE_RSE_HOST_TOOLTIP;

	static String M_HARDWARE_BROWSER_TOOLTIP;
	
}
