/*
 * Resolves the two localized strings used by the address tracker in the static initializer, so
 * they are ready on first use of the class. It builds locale suffixes from the default locale,
 * loads every matching properties file, and layers them so specific locales override general ones.
 * Keys that are absent resolve to a warning string instead of null.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class AddressTracker_LS {
	static final String EMPTY_ITEM;
	public static final String LOCATION_TRACKING;
	static {
		String localeName = Locale.getDefault().toString();
		ArrayList<String> localeNames = new ArrayList<String>(4);
		for (;;) {
			localeNames.add(0, new StringBuilder("_") //$NON-NLS-1$
					.append(localeName).append(".properties").toString()); //$NON-NLS-1$
			int lastUnderscore = localeName.lastIndexOf('_');
			if (lastUnderscore == -1) {
				break;
			}
			localeName = localeName.substring(0, lastUnderscore);
		}
		localeNames.add(0, ".properties"); //$NON-NLS-1$
		String resourceName = AddressTracker_LS.class.getName().replace(
				'.', '/');
		ClassLoader loader = AddressTracker_LS.class.getClassLoader();
		Properties messages = null;
		for (Iterator<String> itr = localeNames.iterator(); itr.hasNext();) {
			String localeSuffix = itr.next();
			String resourceAndLanguage = new StringBuilder(resourceName)
					.append(localeSuffix).toString();
			InputStream propertiesFile = loader != null ? loader
					.getResourceAsStream(resourceAndLanguage)
					: ClassLoader.getSystemResourceAsStream(resourceAndLanguage);
			if (propertiesFile != null) {
				try {
					// Chaining as defaults means a key found only in the base file still resolves
					// when a locale file is present.
					messages = new Properties(messages);
					messages.load(propertiesFile);
				} catch (IOException e) {
					System.err
							.println(new StringBuilder(
									"Error: Unable to load resource bundle: ") //$NON-NLS-1$
									.append(resourceAndLanguage).toString());
				} finally {
					try {
						// Closed in finally so the stream is released even when load throws.
						propertiesFile.close();
					} catch (IOException e) {
						// Ignored, did our best to load the properties.
					}
				}
			}
		}
		if (messages == null) {
			messages = new Properties();
		}
		// Both values are fixed for the life of the class, so a later change of the default locale
		// has no effect.
		EMPTY_ITEM = getLocalizedMessage("EMPTY_ITEM", messages); //$NON-NLS-1$
		LOCATION_TRACKING = getLocalizedMessage("LOCATION_TRACKING", messages); //$NON-NLS-1$
	}

	private static final String getLocalizedMessage(String key,
			Properties messages) {
		return messages
				.getProperty(
						key,
						new StringBuilder(
								"Warning: Missing message for ").append(key).append(" in: ") //$NON-NLS-1$ //$NON-NLS-2$
								.append(AddressTracker_LS.class.getName())
								.toString());
	}

}
