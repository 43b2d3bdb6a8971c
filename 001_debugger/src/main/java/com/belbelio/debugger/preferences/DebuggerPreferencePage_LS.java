/*
 * Loads the page's localized strings once, when the class is initialized, into static final
 * fields. The static block lists property-file suffixes from the base bundle to the full default
 * locale and loads every one that exists. It chains each loaded Properties onto the previous one
 * as its defaults. Each field is then looked up through that chain, so a key in a more specific
 * locale file wins and anything absent falls back toward the base file. A key missing everywhere
 * yields a warning text, so no field is ever null.
 */
package com.belbelio.debugger.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Has no instance members; reading any of its fields first runs the static loading block.
 */
class DebuggerPreferencePage_LS
{
	static
	{
		{
			final String         EXT        = ".properties";   //$NON-NLS-1$
			// For example "com/belbelio/debugger/preferences/DebuggerPreferencePage_LS", the resource
			// path that each suffix is appended to.
			final String         PATH       = DebuggerPreferencePage_LS.class.getName().replace('.','/');
			// May be null when the class was loaded by the bootstrap loader, and the lookup below
			// then falls back to the system class loader.
			final ClassLoader    CFCL       = DebuggerPreferencePage_LS.class.getClassLoader();
			final ArrayList<String> IN      = new ArrayList<String>(4);
			      String         locale     = Locale.getDefault().toString();
			      Properties     props      = null;

			// Most general bundle first, most specific locale last
			while (true)
			{
				// Worked example for a default locale of en_US: this adds _en_US.properties, trims
				// to en, then adds _en.properties in front. The loop stops because en has no
				// underscore.
				IN.add(0,"_" + locale + EXT);
				final int pos = locale.lastIndexOf('_');
				if (pos == -1)
				{
					break;
				}
				locale = locale.substring(0,pos);
			}
			// The base bundle has no locale part and goes first, so it is the deepest fallback;
			// for en_US the list becomes .properties, _en.properties, _en_US.properties.
			IN.add(0,EXT);

			for (String extension : IN)
			{
				final String IS_NAME = PATH + extension;
				// A null stream means that bundle does not exist, and its suffix is simply
				// skipped.
				final InputStream ISARRAY = (CFCL != null) ? CFCL.getResourceAsStream(IS_NAME) : ClassLoader.getSystemResourceAsStream(IS_NAME);

				if (ISARRAY != null)
				{
					try
					{
						// Each more specific bundle falls back to the ones loaded before it
						props = new Properties(props);
						// props has already been replaced by the new layer. If load fails, that
						// layer stays in the chain, possibly partly filled, and its defaults still
						// reach the earlier bundles.
						props.load(ISARRAY);
					}
					catch (IOException ioe)
					{
						// A failed bundle is reported on standard error, and loading goes on with
						// the next suffix.
						System.err.println("Error: Unable to load resource bundle: " + IS_NAME);
					}
					finally
					{
						try
						{
							// Closed in finally so the stream is released whether or not loading
							// succeeded; a failure to close is ignored.
							ISARRAY.close();
						}
						catch (IOException ioe){}
					}
				}
			}

			// When no bundle is found at all, an empty Properties makes every field fall back to
			// its warning text.
			final Properties PROPS = (props != null) ? props : new Properties();

			// getProperty searches the most specific layer first and then its chain of defaults,
			// down to the base bundle.
			ALWAYS = getLocalizedMessage("ALWAYS",PROPS);
			AUTO_OPEN_VIEWS_GROUP = getLocalizedMessage("AUTO_OPEN_VIEWS_GROUP",PROPS);
			CONFIRMATION_PROMPTS_GROUP = getLocalizedMessage("CONFIRMATION_PROMPTS_GROUP",PROPS);
			NEVER = getLocalizedMessage("NEVER",PROPS);
			PROMPT = getLocalizedMessage("PROMPT",PROPS);
			SHOULD_AUTO_OPEN_CONTROL_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_CONTROL_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_CONTROL_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_CONTROL_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_OPEN_DATA_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_DATA_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_DATA_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_DATA_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_OPEN_EVENTS_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_EVENTS_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_EVENTS_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_EVENTS_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_OPEN_TRACE_VIEW_TEXT = getLocalizedMessage("SHOULD_AUTO_OPEN_TRACE_VIEW_TEXT",PROPS);
			SHOULD_AUTO_OPEN_TRACE_VIEW_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_OPEN_TRACE_VIEW_TOOLTIP",PROPS);
			SHOULD_AUTO_RELOAD_SYMBOLS_TEXT = getLocalizedMessage("SHOULD_AUTO_RELOAD_SYMBOLS_TEXT",PROPS);
			SHOULD_AUTO_RELOAD_SYMBOLS_TOOLTIP = getLocalizedMessage("SHOULD_AUTO_RELOAD_SYMBOLS_TOOLTIP",PROPS);
			SHOULD_SHOW_CONTEXT_RESET_DIALOG_TEXT = getLocalizedMessage("SHOULD_SHOW_CONTEXT_RESET_DIALOG_TEXT",PROPS);
			SHOULD_SHOW_CONTEXT_RESET_DIALOG_TOOLTIP = getLocalizedMessage("SHOULD_SHOW_CONTEXT_RESET_DIALOG_TOOLTIP",PROPS);
			SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TEXT = getLocalizedMessage("SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TEXT",PROPS);
			SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TOOLTIP = getLocalizedMessage("SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TOOLTIP",PROPS);
			SHOULD_SHOW_RESET_DIALOG_TEXT = getLocalizedMessage("SHOULD_SHOW_RESET_DIALOG_TEXT",PROPS);
			SHOULD_SHOW_RESET_DIALOG_TOOLTIP = getLocalizedMessage("SHOULD_SHOW_RESET_DIALOG_TOOLTIP",PROPS);
			SHOULD_SWITCH_PREFERENCE_BREAK_TEXT = getLocalizedMessage("SHOULD_SWITCH_PREFERENCE_BREAK_TEXT",PROPS);
			SHOULD_SWITCH_PREFERENCE_BREAK_TOOLTIP = getLocalizedMessage("SHOULD_SWITCH_PREFERENCE_BREAK_TOOLTIP",PROPS);
			SHOULD_SWITCH_PREFERENCE_LAUNCH_TEXT = getLocalizedMessage("SHOULD_SWITCH_PREFERENCE_LAUNCH_TEXT",PROPS);
			SHOULD_SWITCH_PREFERENCE_LAUNCH_TOOLTIP = getLocalizedMessage("SHOULD_SWITCH_PREFERENCE_LAUNCH_TOOLTIP",PROPS);
		}
	}

	private static final String getLocalizedMessage(String name, Properties properties)
	{
		// The two-argument getProperty returns the fallback only when no layer holds the key. For
		// example, a missing ALWAYS becomes "Warning: Missing message for ALWAYS in: " followed by
		// this class's full name.
		return properties.getProperty(name,"Warning: Missing message for " + name + " in: " + DebuggerPreferencePage_LS.class.getName());
	}

	/**
	 * These blank finals must each be assigned exactly once in the static block. Adding a string
	 * therefore needs both a field here and a lookup line there, or compilation fails.
	 */
	static final String ALWAYS;
	static final String AUTO_OPEN_VIEWS_GROUP;
	static final String CONFIRMATION_PROMPTS_GROUP;
	static final String NEVER;
	static final String PROMPT;
	static final String SHOULD_AUTO_OPEN_CONTROL_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_CONTROL_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_OPEN_DATA_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_DATA_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_OPEN_EVENTS_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_EVENTS_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_OPEN_TRACE_VIEW_TEXT;
	static final String SHOULD_AUTO_OPEN_TRACE_VIEW_TOOLTIP;
	static final String SHOULD_AUTO_RELOAD_SYMBOLS_TEXT;
	static final String SHOULD_AUTO_RELOAD_SYMBOLS_TOOLTIP;
	static final String SHOULD_SHOW_CONTEXT_RESET_DIALOG_TEXT;
	static final String SHOULD_SHOW_CONTEXT_RESET_DIALOG_TOOLTIP;
	static final String SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TEXT;
	static final String SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TOOLTIP;
	static final String SHOULD_SHOW_RESET_DIALOG_TEXT;
	static final String SHOULD_SHOW_RESET_DIALOG_TOOLTIP;
	static final String SHOULD_SWITCH_PREFERENCE_BREAK_TEXT;
	static final String SHOULD_SWITCH_PREFERENCE_BREAK_TOOLTIP;
	static final String SHOULD_SWITCH_PREFERENCE_LAUNCH_TEXT;
	static final String SHOULD_SWITCH_PREFERENCE_LAUNCH_TOOLTIP;
}
