/*
 * Sets RECORD_TYPE_TITLE once, during class initialisation, from properties files beside the
 * class, with locale-specific files layered over the base file.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceRecordContextID_LS {
	static {
		String language = Locale.getDefault().toString();

		ArrayList<String> bundleSuffixes = new ArrayList<String>(4);
		while (true) {
			// Suffixes are inserted at the front, so for en_US the list ends up as ".properties",
			// "_en.properties", "_en_US.properties", from general to specific.
			bundleSuffixes.add(0, "_" + language + ".properties");
			int dex = language.lastIndexOf('_');
			if (dex == -1) {
				break;
			} else {
				language = language.substring(0, dex);
			}
		}
		bundleSuffixes.add(0, ".properties");

		final String   bundleRaw = TraceRecordContextID_LS.class.getName();
		final String   bundlePath = bundleRaw.replace('.', '/');
		final ClassLoader classLoader = TraceRecordContextID_LS.class.getClassLoader();
		Properties properties = null;

		for (String bundleSuffix : bundleSuffixes) {
			final String resource = bundlePath + bundleSuffix; 
			final InputStream stream = (classLoader != null) ?
					classLoader.getResourceAsStream(resource) :
						ClassLoader.getSystemResourceAsStream(resource);
			if (stream == null) {
				continue;
			}
			try {
				// The earlier layers become defaults of the new one, so later and more specific
				// files win, and getProperty falls back through the whole chain.
				properties = new Properties(properties);
				properties.load(stream);
			} catch (IOException e) {
				// A file that fails to load is reported and skipped, and the other files are still
				// tried.
				System.err.println(
						"Error: Unable to load resource bundle: "+resource
						);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					// Ignore.
				}
			}
		}

		if (properties == null) {
			properties = new Properties();
		}

		RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", properties);
	}

	private static final String getLocalizedMessage(final String key, Properties properties) {
		// If no file provides the key, the returned title is a warning message naming the key and
		// this class.
		return properties.getProperty(key,
				"Warning: Missing message for " + key +
				" in: " + TraceRecordContextID_LS.class.getName());
	}

	static final String RECORD_TYPE_TITLE;
}
