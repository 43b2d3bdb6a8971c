package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Provides externalized strings for IgnoreCountDialog.
 * Put in separate file so text can be easily translated.
 */

class IgnoreCountDialog_LS
{
	/* NOTE
	 * Translated .properties files carry the locale as a suffix, e.g. "_fr" for a language
	 * or "_fr_FR" for a country specific translation: lowercase language code, uppercase
	 * country code, separated by an underscore.
	 */


	static final String HIT_COUNT_CANCEL;
	static final String HIT_COUNT_OK;
	static final String NEW_HIT_COUNT;
	static final String NEW_HIT_COUNTS;
	static final String SET_HIT_COUNT_TITLE;

	
	static {
		Properties properties = null;
		
		// Generate property file suffixes. Base ".properties" is first to ensure complete fallback.
		String locale = Locale.getDefault().toString();
		// Example: for the locale "fr_FR", the list after the base entry is added reads
		// ".properties", "_fr.properties", "_fr_FR.properties", from most general to most
		// specific.
		ArrayList<String> suffix = new ArrayList<String>(4);
		
		do {
			String item = "_" + locale + ".properties";
			// Inserting at the front reverses the order of the loop, which strips the most
			// specific part first.
			suffix.add(0, item);
			int index = locale.lastIndexOf('_');
			if (index != -1) {
				locale = locale.substring(0, index);
			} else {
				break;
			}
		} while (true);
		suffix.add(0, ".properties");
		
		String baseName = IgnoreCountDialog_LS.class.getName().replace('.', '/');
		ClassLoader loader = IgnoreCountDialog_LS.class.getClassLoader();
		
		for (Iterator<String> i = suffix.iterator(); i.hasNext(); )
		{
			String suffixItem = i.next();
			String propertiesPath = baseName + suffixItem;
			InputStream propertiesStream = (loader != null) ? loader.getResourceAsStream(propertiesPath)
			                                                : ClassLoader.getSystemResourceAsStream(propertiesPath);
			
			if (propertiesStream != null) {
				try {
					// Each loaded file wraps the previous layers as its defaults. A more specific
					// file therefore overrides keys, and keys it lacks fall back to the general
					// files.
					properties = new Properties(properties);
					properties.load(propertiesStream);
				} catch (IOException ex) {
					// properties already points to the new layer here, so keys read before the
					// failure are kept on top of the earlier layers.
					System.err.println("Error: Unable to load resource bundle: " + propertiesPath);
				} finally {
					try {
						propertiesStream.close();
					} catch (IOException ex) {
						// ignore
					}
				}
			}
		}
		
		// If no file is found, every key below gets its warning text.
		if (properties == null) {
			properties = new Properties();
		}
		
		// Look up all keys, with a warning text for any that are missing
		HIT_COUNT_CANCEL = getLocalizedMessage("HIT_COUNT_CANCEL", properties);
		HIT_COUNT_OK = getLocalizedMessage("HIT_COUNT_OK", properties);
		NEW_HIT_COUNT = getLocalizedMessage("NEW_HIT_COUNT", properties);
		NEW_HIT_COUNTS = getLocalizedMessage("NEW_HIT_COUNTS", properties);
		SET_HIT_COUNT_TITLE = getLocalizedMessage("SET_HIT_COUNT_TITLE", properties);
	}

	
	/**
	 * This never returns null. A missing key yields a visible warning naming the key and this
	 * class.
	 */
	private static final String getLocalizedMessage(String key, Properties properties)
	{
		String message = properties.getProperty(key, "Warning: Missing message for "
				+ key + " in: " + IgnoreCountDialog_LS.class.getName());
		return message;
	}
}
