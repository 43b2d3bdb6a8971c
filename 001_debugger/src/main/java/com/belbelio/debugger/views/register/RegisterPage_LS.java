/*
 * Loads the localized tooltip text for the register page from property files stored beside the
 * class. Files are layered from general to locale-specific, and any key that is missing gets a
 * warning string instead.
 */
package com.belbelio.debugger.views.register;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Module : Externalised Strings for class RegisterPage
 */
class RegisterPage_LS
{
	/**
	 * Tooltip to use for the register refresh button.
	 */
	static final String REGISTER_REFRESH_TOOLTIP;

	static 
	{
		// The loop prepends suffixes, so for locale "en_US" the list ends up as ".properties",
		// "_en.properties", "_en_US.properties", from most general to most specific.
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

		String name = RegisterPage_LS.class.getName().replace('.', '/');
		ClassLoader cl = RegisterPage_LS.class.getClassLoader();

		Properties props = null;
		for (String suffix : suffixes) {
			String resource = name + suffix;
			InputStream is = (cl != null) 
				? cl.getResourceAsStream(resource) 
				: ClassLoader.getSystemResourceAsStream(resource);
			if (is != null) {
				try {
					// Each loaded file wraps the previous one as its defaults, so a more specific
					// file overrides a general one while keys it lacks fall back down the chain.
					props = new Properties(props);
					props.load(is);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + resource);
				}
				finally {
					try { is.close(); } catch (IOException ex) {}
				}
			}
		}
		// When no file is found, an empty set is used and every key gets the warning text.
		Properties nls = (props != null) ? props : new Properties();

		REGISTER_REFRESH_TOOLTIP = getLocalizedMessage("REGISTER_REFRESH_TOOLTIP", nls);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + RegisterPage_LS.class.getName());
	}
}
