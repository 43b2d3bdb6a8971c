/*
 * Holds the label strings the platform selector shows; the static block passes the class to
 * LocalizedMessages.initialize on first load.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class PlatformSelectorMessages {

	static {
		LocalizedMessages.initialize(PlatformSelectorMessages.class);
	}

	static String M_PROJECT_TYPE;
	static String M_VENDOR;
	static String M_OPERATION;
	static String M_NO_TARGET;
	static String M_TARGET;

}
