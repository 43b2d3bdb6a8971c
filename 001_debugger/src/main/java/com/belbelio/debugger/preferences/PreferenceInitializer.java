/*
 * Registers default values in the debugger plugin's preference store. These are line limits, empty
 * paths, prompt for the three radio-group keys, true for every check-box key, and a platforms
 * folder found beside the install directory. A default only applies where no value has been saved,
 * and the page's Restore Defaults returns to these values.
 */
package com.belbelio.debugger.preferences;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	private static final String EMPTY_STRING = "";

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = DebuggerPlugin.getPreferences();
		
		// Both limits default to LINE_LIMIT, 10000.
		store.setDefault(PreferenceConstants.SEMIHOSTING, PreferenceConstants.LINE_LIMIT);
		store.setDefault(PreferenceConstants.DEBUG_LIMIT, PreferenceConstants.LINE_LIMIT);
		store.setDefault(PreferenceConstants.SCRIPT_FOLDER,EMPTY_STRING);
		store.setDefault(PreferenceConstants.CONSOLE_LOG,EMPTY_STRING);
		// MessageDialogWithToggle.PROMPT is the string prompt, the value the page's radio groups
		// store for their Prompt button.
		store.setDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY, MessageDialogWithToggle.PROMPT);
		store.setDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY, MessageDialogWithToggle.PROMPT);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_RELOAD_SYMBOLS_KEY, MessageDialogWithToggle.PROMPT);
		
		//Controls the default setting for automatically opening the various views.
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_TRACE_VIEW_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_EVENTS_VIEW_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_CONTROL_VIEW_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_DATA_VIEW_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_KEY, true);
		
		//Controls whether the dialogues are enabled by default.
		store.setDefault(PreferenceConstants.SHOULD_SHOW_CONTEXT_RESET_DIALOG_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_SHOW_RESET_DIALOG_KEY, true);
		store.setDefault(PreferenceConstants.SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_KEY, true);
		
		String contextFolder = EMPTY_STRING;
		File f = ToolkitPlugin.getEclipseInstallDir();
		if (f.exists()) {
			// Resolved relative to the install directory: for X/eclipse this is
			// X/eclipse/../debugger/platforms, a debugger/platforms folder beside it, and getPath
			// keeps the .. unresolved.
			File p = new File(f, "../debugger/platforms");
			if (p.exists()) {
				// If either directory is missing, the default stays the empty string.
				contextFolder = p.getPath();
			}
		}
		
		store.setDefault(PreferenceConstants.PLATFORM_DIR,contextFolder);
	}

}
