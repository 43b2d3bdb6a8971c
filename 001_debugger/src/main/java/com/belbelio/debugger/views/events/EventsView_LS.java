/*
 * Holds the events view's name and default message, read once at class initialization from this
 * class's properties files. They are read from the base file up to the most locale-specific one,
 * with each file chained onto the earlier ones as defaults.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class EventsView_LS {
	static final String NAME;
	static final String DEFAULT_MSG;
	static{
		// Build the list of bundle suffixes, from the most general to the most specific locale
		String nl = Locale.getDefault().toString();
		// For a default locale such as fr_CA the loop yields _fr.properties then
		// _fr_CA.properties, and the base .properties is put in front afterwards.
		ArrayList<String> variants = new ArrayList<String>(4);
		while (true) {
			variants.add(0, "_" + nl + ".properties");
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator == -1) {
				break;
			}
			nl = nl.substring(0, lastSeparator);
		}
		variants.add(0, ".properties");
		String root = EventsView_LS.class.getName().replace('.', '/');
		ClassLoader loader = EventsView_LS.class.getClassLoader();
		Properties props = null;
		Iterator<String> iterator = variants.iterator();
		while (iterator.hasNext()) {
			String extension = iterator.next();
			String variant = root + extension;
			InputStream input = loader != null ? loader.getResourceAsStream(variant)
					: ClassLoader.getSystemResourceAsStream(variant);
			if (input != null) {
				try {
					// More specific bundles fall back to the previously loaded ones
					props = new Properties(props);
					props.load(input);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + variant);
				} finally {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// Without any bundle, both constants get the warning text from getLocalizedMessage.
		if (props == null) {
			props = new Properties();
		}
		NAME = getLocalizedMessage("NAME", props);
		DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", props);
	}

	/**
	 * Never returns null: an absent key gives a warning naming it and this class.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + EventsView_LS.class.getName());
	}
}
