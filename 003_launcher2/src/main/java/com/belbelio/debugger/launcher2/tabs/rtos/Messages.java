/*
 * Fills the public static strings for the OS tab from the messages bundle, matched by field name,
 * when the class loads.
 */
package com.belbelio.debugger.launcher2.tabs.rtos;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belbelio.debugger.launcher2.tabs.rtos.messages"; //$NON-NLS-1$

	public static String OS_Tab_Name;
	public static String OS_Tab_Label;
	public static String OS_Tab_LabelTooltip;
	public static String OS_Tab_None;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}
