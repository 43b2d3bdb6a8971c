/*
 * Resolves one localized message when the class is initialized, reading properties resources named
 * after this class and layering locale-specific files over the base file so that the most specific
 * match wins.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BinaryTimestampSearch_LS {
static final String TIMESTAMP_SEARCH_PROGRESS_MESSAGE;

static {
	String locale = Locale.getDefault().toString();
	ArrayList<String> variants = new ArrayList<String>(4);
	for (;;) {
		// Inserting at the front while trimming "_" segments orders the variants from generic to
		// specific: for locale en_US the list becomes _en.properties, then _en_US.properties.
		variants.add(0, "_" + locale + ".properties");
		int lastSeparator = locale.lastIndexOf('_');
		if (lastSeparator == -1) {
			break;
		}
		locale = locale.substring(0, lastSeparator);
	}
	variants.add(0, ".properties");
	String root = BinaryTimestampSearch_LS.class.getName();
	root = root.replace('.', '/');
	Properties props = new Properties();
	ClassLoader loader = BinaryTimestampSearch_LS.class.getClassLoader();
	for (String extension : variants) {
		String resource = root + extension;
		InputStream input = (loader != null) ? (loader.getResourceAsStream(resource)) : (ClassLoader.getSystemResourceAsStream(resource));
		if (input != null) {
			try {
				// Each loaded file wraps the previous one as its defaults, so keys in more
				// specific files override and absent keys fall back.
				props = new Properties(props);
				props.load(input);
			} catch (IOException e) {
				System.err.println("Error: Unable to load resource bundle: " + resource );
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	TIMESTAMP_SEARCH_PROGRESS_MESSAGE = getLocalizedMessage("TIMESTAMP_SEARCH_PROGRESS_MESSAGE", props);
}

private static final String getLocalizedMessage(String key, Properties properties) {
	// A missing key yields a visible warning text instead of null.
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BinaryTimestampSearch_LS.class.getName());
}

}
