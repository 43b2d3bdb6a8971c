package com.belbelio.debugger.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/* This class provides string constants for use by the application. */

class EnumDataFormat_LS {

	/** The look-up for the localized strings. */
	private static final String LOCALIZED_MESSAGES_FILENAME = EnumDataFormat_LS.class.getName().replace('.', '/');

	/** The look-up for the non-localized strings. */
	private static final String DEFAULT_MESSAGES_FILENAME = ".properties"; //!$NON-NLS-1$

	static {

		// A locale string such as "fr_CA" produces ".properties", "_fr.properties",
		// "_fr_CA.properties". Inserting at index 0 puts the most general bundle first.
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
		ClassLoader loader = EnumDataFormat_LS.class.getClassLoader();
		for (String ext : extensions) {
			String bundleName = LOCALIZED_MESSAGES_FILENAME + ext;
			// The system class loader is used when the class came from the bootstrap loader.
			InputStream stream = loader != null ? loader.getResourceAsStream(bundleName)
			                                    : ClassLoader.getSystemResourceAsStream(bundleName);
			if (stream != null) {
				try {
					// Each loaded bundle uses the previous set as defaults, so keys missing from a
					// specific bundle fall back to a more general one.
					properties = new Properties(properties);
					properties.load(stream);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + bundleName);
				}
				finally {
					// The stream is closed even when loading fails.
					try { stream.close(); } catch (IOException e) { /* ignore */ }
				}
			}
		}

		if (properties == null)
			properties = new Properties();

		// A missing key yields warning text, which then becomes the name of the BOOLEAN format or
		// one of its values.
		BOOLEAN = getLocalizedMessage("BOOLEAN", properties); //!$NON-NLS-1$
		FALSE = getLocalizedMessage("FALSE", properties); //!$NON-NLS-1$
		TRUE = getLocalizedMessage("TRUE", properties); //!$NON-NLS-1$

	}

	static final String BOOLEAN;
	static final String FALSE;
	static final String TRUE;

	/**
	 * Get the localized message for the supplied key.
	 * Returns the message located with the search algorithm.
	 * If the message is not found a warning string is returned.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		String defaultMessage = "Warning: Missing message for " + key + " in: " + EnumDataFormat_LS.class.getName(); //!$NON-NLS-1$
		return properties.getProperty(key, defaultMessage);
	}
}
