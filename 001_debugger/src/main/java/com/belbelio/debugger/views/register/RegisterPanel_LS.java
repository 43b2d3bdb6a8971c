package com.belbelio.debugger.views.register;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Module : Externalised Strings for class RegisterPanel
 */
class RegisterPanel_LS
{
	/**
	 * Unique identifier describing this type of panel.
	 */
	static final String PANEL_TYPE;

	/**
	 * Message to show in dialog box that allows expression 
	 * to search for to be entered.
	 */
	static final String SEARCH_MESSAGE;

	/**
	 * Title of dialog box that allows expression to search for 
	 * to be entered.
	 */
	static final String SEARCH_TITLE;

	static 
	{
		// This builds suffixes from general to specific. For locale "de_DE" the list is
		// ".properties", "_de.properties", "_de_DE.properties".
		String language = Locale.getDefault().toString();
		ArrayList<String> suffixes = new ArrayList<String>(4);
		while (true) {
			suffixes.add(0, "_" + language + ".properties");
			int lastSeparator = language.lastIndexOf('_');
			if (lastSeparator == -1)
				break;
			language = language.substring(0, lastSeparator);
		}
		suffixes.add(0, ".properties");

		String name = RegisterPanel_LS.class.getName().replace('.', '/');
		ClassLoader cl = RegisterPanel_LS.class.getClassLoader();

		Properties props = null;
		for (String suffix : suffixes) {
			String resource = name + suffix;
			InputStream is = (cl != null) 
				? cl.getResourceAsStream(resource) 
				: ClassLoader.getSystemResourceAsStream(resource);
			if (is != null) {
				try {
					// Each file found wraps the previous properties as defaults. More specific
					// locales therefore win, while keys they omit still resolve from broader
					// files.
					props = new Properties(props);
					props.load(is);
				}
				catch (IOException e) {
					// A file that fails to load is reported, and the properties loaded before it
					// remain in effect.
					System.err.println("Error: Unable to load resource bundle: " + resource);
				}
				finally {
					try { is.close(); } catch (IOException ex) {}
				}
			}
		}
		// With no files found at all, every key below resolves to the missing-message warning
		// text.
		Properties nls = (props != null) ? props : new Properties();

		PANEL_TYPE = getLocalizedMessage("PANEL_TYPE", nls);
		SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", nls);
		SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE", nls);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + RegisterPanel_LS.class.getName());
	}
}
