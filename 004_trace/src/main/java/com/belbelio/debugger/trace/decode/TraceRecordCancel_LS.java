/*
 * Loads the localized RECORD_TYPE_TITLE once, when the class is initialised, from properties files
 * stored beside the class. Locale-specific files are layered over the base file.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceRecordCancel_LS {
	static {
		String language = Locale.getDefault().toString();

		ArrayList<String> bundleSuffixes = new ArrayList<String>(4);
		while (true) {
			// For the locale en_US this produces ".properties", "_en.properties",
			// "_en_US.properties", in order from the most general file to the most specific.
			bundleSuffixes.add(0, "_" + language + ".properties");
			int dex = language.lastIndexOf('_');
			if (dex == -1) {
				break;
			} else {
				language = language.substring(0, dex);
			}
		}
		bundleSuffixes.add(0, ".properties");

		final String   bundleRaw = TraceRecordCancel_LS.class.getName();
		final String   bundlePath = bundleRaw.replace('.', '/');
		final ClassLoader classLoader = TraceRecordCancel_LS.class.getClassLoader();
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
				// Each file found becomes a new layer whose defaults are the previous layers, so a
				// more specific file overrides the general ones and any missing key falls through
				// to them.
				properties = new Properties(properties);
				properties.load(stream);
			} catch (IOException e) {
				// A file that fails to load is reported and skipped, and the loop goes on with the
				// remaining files.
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
		// A missing key yields a warning text as the title instead of throwing.
		return properties.getProperty(key,
				"Warning: Missing message for " + key +
				" in: " + TraceRecordCancel_LS.class.getName());
	}

	static final String RECORD_TYPE_TITLE;
}
