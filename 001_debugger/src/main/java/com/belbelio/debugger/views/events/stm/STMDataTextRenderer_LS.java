package com.belbelio.debugger.views.events.stm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/*
 * This class is used to externalise string literals from source code into properties files
 *
 */

@SuppressWarnings("nls")
class STMDataTextRenderer_LS {

	static final String CHANNEL;
	static final String MASTER;
	static final String NO_TIMETAMP;
	static final String SIZE_TOOLTIP;
	static final String TIMESTAMP;

	static {
		// Same lookup as the column strings: for locale en_GB the order is .properties,
		// _en.properties, _en_GB.properties.
		Locale locale = Locale.getDefault();
		ArrayList<String> locales = new ArrayList<String>(4);
		String nl = locale.toString();
		for (;;) {
			locales.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int sep = nl.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			nl = nl.substring(0, sep);
		}
		locales.add(0, ".properties"); //$NON-NLS-1$

		String bundlePath = STMDataTextRenderer_LS.class.getName().replace('.', '/');
		ClassLoader loader = STMDataTextRenderer_LS.class.getClassLoader();
		Properties properties = null;
		for (String suffix : locales) {
			String path = bundlePath + suffix;
			InputStream input;
			if (loader != null) {
				input = loader.getResourceAsStream(path);
			} else {
				input = ClassLoader.getSystemResourceAsStream(path);
			}
			if (input != null) {
				try {
					// Each loaded file takes the previous one as defaults, so the most specific
					// value wins.
					properties = new Properties(properties);
					properties.load(input);
				} catch (IOException exception) {
					System.err.println("Error: Unable to load resource bundle: " + path); //$NON-NLS-1$
				} finally {
					try {
						input.close();
					} catch (IOException exception) {
					}
				}
			}
		}
		// With no bundle found, every field below gets the warning text.
		if (properties == null) {
			properties = new Properties();
		}

		// Keys must match the properties files character for character; a mismatched key silently
		// yields the warning text.
		CHANNEL                           = getLocalizedMessage("CHANNEL", properties);
		MASTER                            = getLocalizedMessage("MASTER", properties);
		NO_TIMETAMP                       = getLocalizedMessage("NO_TIMETAMP", properties);
		SIZE_TOOLTIP                      = getLocalizedMessage("SIZE_TOOLTIP", properties);
		TIMESTAMP                         = getLocalizedMessage("TIMESTAMP", properties);
	}

	/**
	 * @param key
	 *            a non-null key for looking up the message in a resource bundle
	 * @param properties
	 *            the non-null properties loaded from the resource bundles of this class
	 * @return the localized message corresponding to the given key in a resource bundle for this class
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		// Never returns null; an absent key yields a warning naming the key and this class.
		String bundleValue = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + STMDataTextRenderer_LS.class.getName()); //$NON-NLS-1$
		return bundleValue;
	}

}
