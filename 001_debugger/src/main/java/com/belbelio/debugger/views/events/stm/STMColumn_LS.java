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
class STMColumn_LS {

	static final String TEXT_TEXT;
	static final String MASTER_TEXT;
	static final String CHANNEL_TEXT;
	static final String TIMESTAMP_TEXT;
	static final String SIZE_TEXT;
	static final String DATA_TEXT;
	static final String TEXT_TOOLTIP;
	static final String MASTER_TOOLTIP;
	static final String CHANNEL_TOOLTIP;
	static final String TIMESTAMP_TOOLTIP;
	static final String SIZE_TOOLTIP;
	static final String DATA_TOOLTIP;
	static final String ICON_TOOLTIP;

	static {
		Locale locale = Locale.getDefault();
		ArrayList<String> locales = new ArrayList<String>(4);
		String nl = locale.toString();
		// Builds bundle suffixes from least to most specific by inserting each at the front; for
		// locale en_GB the final order is .properties, _en.properties, _en_GB.properties.
		for (;;) {
			locales.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int sep = nl.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			nl = nl.substring(0, sep);
		}
		locales.add(0, ".properties"); //$NON-NLS-1$

		String bundlePath = STMColumn_LS.class.getName().replace('.', '/');
		ClassLoader loader = STMColumn_LS.class.getClassLoader();
		Properties properties = null;
		for (String suffix : locales) {
			String path = bundlePath + suffix;
			InputStream input;
			// A null class loader means the bootstrap loader, so the lookup falls back to the
			// system loader.
			if (loader != null) {
				input = loader.getResourceAsStream(path);
			} else {
				input = ClassLoader.getSystemResourceAsStream(path);
			}
			if (input != null) {
				try {
					// Each loaded file gets the previous one as defaults, so the most specific
					// bundle wins and missing keys fall through to broader ones.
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
		// With no bundle found at all, every field below receives the warning text.
		if (properties == null) {
			properties = new Properties();
		}

		CHANNEL_TEXT                      = getLocalizedMessage("CHANNEL_TEXT", properties);
		CHANNEL_TOOLTIP                   = getLocalizedMessage("CHANNEL_TOOLTIP", properties);
		DATA_TEXT                         = getLocalizedMessage("DATA_TEXT", properties);
		DATA_TOOLTIP                      = getLocalizedMessage("DATA_TOOLTIP", properties);
		ICON_TOOLTIP                      = getLocalizedMessage("ICON_TOOLTIP", properties);
		MASTER_TEXT                       = getLocalizedMessage("MASTER_TEXT", properties);
		MASTER_TOOLTIP                    = getLocalizedMessage("MASTER_TOOLTIP", properties);
		SIZE_TEXT                         = getLocalizedMessage("SIZE_TEXT", properties);
		SIZE_TOOLTIP                      = getLocalizedMessage("SIZE_TOOLTIP", properties);
		TEXT_TEXT                         = getLocalizedMessage("TEXT_TEXT", properties);
		TEXT_TOOLTIP                      = getLocalizedMessage("TEXT_TOOLTIP", properties);
		TIMESTAMP_TEXT                    = getLocalizedMessage("TIMESTAMP_TEXT", properties);
		TIMESTAMP_TOOLTIP                 = getLocalizedMessage("TIMESTAMP_TOOLTIP", properties);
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
		String bundleValue = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + STMColumn_LS.class.getName()); //$NON-NLS-1$
		return bundleValue;
	}

	/**
	 * @param which
	 *            a non-null enum object
	 * @return the canonical string representation of the given enum object
	 */
	static final String toString(STMColumn which) {
		// The enum constant name, independent of the localized header text.
		return which.name();
	}

}
