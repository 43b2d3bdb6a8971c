/*
 * Loads the register view's default message and name from property files beside the class, merging
 * a base file with files for the default locale. More specific files override general ones, and
 * keys found nowhere get a warning string that names the key and the class.
 */
package com.belbelio.debugger.views.register;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Module : Externalised Strings for class RegisterView
 */
class RegisterView_LS
{
	/**
	 * Default message text to show when view is opened.
	 */
	static final String DEFAULT_MSG;

	/**
	 * View name string.
	 */
	static final String NAME;

	static 
	{
		String language = Locale.getDefault().toString();
		ArrayList<String> suffixes = new ArrayList<String>(4);
		// For locale "de_CH", the suffixes come out as ".properties", "_de.properties",
		// "_de_CH.properties", because each step cuts off the last "_" segment and prepends.
		while (true) {
			suffixes.add(0, "_" + language + ".properties");
			int lastSeparator = language.lastIndexOf('_');
			if (lastSeparator == -1)
				break;
			language = language.substring(0, lastSeparator);
		}
		suffixes.add(0, ".properties");

		String name = RegisterView_LS.class.getName().replace('.', '/');
		ClassLoader cl = RegisterView_LS.class.getClassLoader();

		Properties props = null;
		for (String suffix : suffixes) {
			String resource = name + suffix;
			InputStream is = (cl != null) 
				? cl.getResourceAsStream(resource) 
				: ClassLoader.getSystemResourceAsStream(resource);
			if (is != null) {
				try {
					// The new Properties keeps the earlier files as defaults, so lookups try the
					// most specific file first and then fall back.
					props = new Properties(props);
					props.load(is);
				}
				catch (IOException e) {
					// A failed load is reported and the loop moves on to the next suffix; the
					// stream is closed in every case.
					System.err.println("Error: Unable to load resource bundle: " + resource);
				}
				finally {
					try { is.close(); } catch (IOException ex) {}
				}
			}
		}
		// An empty set stands in when no file was found, so both fields get their warning text.
		Properties nls = (props != null) ? props : new Properties();

		DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", nls);
		NAME = getLocalizedMessage("NAME", nls);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + RegisterView_LS.class.getName());
	}
}
