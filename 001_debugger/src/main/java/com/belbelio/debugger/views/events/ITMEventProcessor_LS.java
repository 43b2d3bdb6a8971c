/*
 * Loads the ITM event processor's three error messages when the class initializes. It reads this
 * class's properties files from the base file up to the full default locale, and later files
 * override earlier ones through Properties defaults.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class ITMEventProcessor_LS {
	static final String CANCEL_ERROR;
	static final String NO_TRACE_DATA;
	static final String PARSE_ERROR;
	static{
		// Build the list of bundle suffixes, from the most general to the most specific locale
		String nl = Locale.getDefault().toString();
		// Suffixes are prepended while the locale name is cut at its last underscore, so de_DE
		// gives _de.properties then _de_DE.properties; the base .properties then goes first.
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
		String root = ITMEventProcessor_LS.class.getName().replace('.', '/');
		ClassLoader loader = ITMEventProcessor_LS.class.getClassLoader();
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
		if (props == null) {
			props = new Properties();
		}
		CANCEL_ERROR = getLocalizedMessage("CANCEL_ERROR", props);
		NO_TRACE_DATA = getLocalizedMessage("NO_TRACE_DATA", props);
		PARSE_ERROR = getLocalizedMessage("PARSE_ERROR", props);
	}

	/**
	 * A missing key produces a warning text naming the key and class rather than null.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + ITMEventProcessor_LS.class.getName());
	}
}
