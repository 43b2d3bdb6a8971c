/*
 * Holds the preference keys shared by the preference page and PreferenceInitializer, plus one
 * numeric default value.
 */
package com.belbelio.debugger.preferences;

/**
 * The key strings are the names values are saved under in the preference store. If one is changed,
 * values saved under the old string are no longer read, and the new key starts from its default.
 */
public class PreferenceConstants {
	public static final String SCRIPT_BOOLEAN = "com.belbelio.debugger.plugin.scriptbool";
	public static final String CONSOLE_BOOLEAN = "com.belbelio.debugger.plugin.consolebool";
	public static final String DEBUG_LIMIT = "com.belbelio.debugger.plugin.debuglimit";
	public static final String SEMIHOSTING = "com.belbelio.debugger.plugin.semihosting";
	public static final String SCRIPT_FOLDER = "com.belbelio.debugger.plugin.scripts";
	public static final String PLATFORM_DIR = "com.belbelio.debugger.plugin.platform.folder";
	/**
	 * Not a key: PreferenceInitializer uses this value as the default for the SEMIHOSTING and
	 * DEBUG_LIMIT keys.
	 */
	public static final int LINE_LIMIT = 10000;
	public static final String CONSOLE_LOG = "com.belbelio.debugger.plugin.console";
	
	/**
	 * This and the next two keys hold one of the strings always, never or prompt, written by the
	 * page's radio-group editors.
	 */
	public static final String SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY = "debugger.perspective.switch.preference.launch"; //$NON-NLS-1$
	
	public static final String SHOULD_SWITCH_PREFERENCE_BREAK_KEY = "debugger.perspective.switch.preference.break"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_RELOAD_SYMBOLS_KEY = "debugger.should.auto.reload.symbols.preference"; //$NON-NLS-1$
	
	
	/**
	 * This and the keys below hold booleans bound to the page's check boxes, and
	 * PreferenceInitializer defaults every one of them to true.
	 */
	public static final String SHOULD_SHOW_RESET_DIALOG_KEY = "debugger.shows.reset.dialog.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_KEY = "debugger.shows.dont.show.again.dialog.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_SHOW_CONTEXT_RESET_DIALOG_KEY = "debugger.shows.context.dialog.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_KEY = "debugger.auto.open.disassembly.view.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_TRACE_VIEW_KEY = "debugger.auto.open.trace.view.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_EVENTS_VIEW_KEY = "debugger.auto.open.events.view.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_CONTROL_VIEW_KEY = "debugger.auto.open.control.view.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_KEY = "debugger.auto.open.debug.console.view.preference"; //$NON-NLS-1$
	
	public static final String SHOULD_AUTO_OPEN_DATA_VIEW_KEY = "debugger.auto.open.data.view.preference"; //$NON-NLS-1$
}
