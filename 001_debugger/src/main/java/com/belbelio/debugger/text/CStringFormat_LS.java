package com.belbelio.debugger.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/* This class provides string constants for use by the application. */

class CStringFormat_LS {

	/** The look-up for the localized strings. */
	private static final String LOCALIZED_MESSAGES_FILENAME = CStringFormat_LS.class.getName().replace('.', '/');

	/** The look-up for the non-localized strings. */
	private static final String DEFAULT_MESSAGES_FILENAME = ".properties"; //!$NON-NLS-1$

	static {

		// With a default locale such as "en_US", the loop builds ".properties", "_en.properties",
		// "_en_US.properties" in that order, because each entry is inserted at the front and the
		// default bundle is added last at index 0.
		String locale = Locale.getDefault().toString();
		int maxCount = 4; // Max: <base name>_<language>_<variant>.<format>
		ArrayList<String> extensions = new ArrayList<String>(maxCount);
		while (true) { // Go from "_language_variant.properties" to "_language.properties".
			extensions.add(0, '_' + locale + DEFAULT_MESSAGES_FILENAME);
			int index = locale.lastIndexOf('_');
			if (index == -1)
				break;
			locale = locale.substring(0, index);
		}
		// Add default bundle to the start of the list.
		extensions.add(0, DEFAULT_MESSAGES_FILENAME);

		// Each bundle found falls back to the ones loaded before it.
		Properties properties = null;
		ClassLoader loader = CStringFormat_LS.class.getClassLoader();
		for (String ext : extensions) {
			String bundleName = LOCALIZED_MESSAGES_FILENAME + ext;
			// A null class loader means the bootstrap loader, so the lookup falls back to the
			// system class loader.
			InputStream stream = loader != null ? loader.getResourceAsStream(bundleName)
			                                    : ClassLoader.getSystemResourceAsStream(bundleName);
			if (stream != null) {
				try {
					// Chaining the previous set as defaults lets each more specific bundle
					// override only the keys it defines.
					properties = new Properties(properties);
					properties.load(stream);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + bundleName);
				}
				finally {
					try { stream.close(); } catch (IOException e) { /* ignore */ }
				}
			}
		}

		// With no bundle found, every key resolves to its warning text.
		if (properties == null)
			properties = new Properties();

		STRING_UTF8 = getLocalizedMessage("STRING_UTF8", properties); //!$NON-NLS-1$

	}

	/** Value within the properties file is "STRING_UTF8" */
	static final String STRING_UTF8;

	/**
	 * Get the localized message for the supplied key.
	 * Returns the message located with the search algorithm.
	 * If the message is not found a warning string is returned.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		String defaultMessage = "Warning: Missing message for " + key + " in: " + CStringFormat_LS.class.getName(); //!$NON-NLS-1$
		return properties.getProperty(key, defaultMessage);
	}
}
