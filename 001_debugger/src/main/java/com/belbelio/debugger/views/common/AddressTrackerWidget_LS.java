/*
 * Loads the localized labels and tooltips for the address tracker widget once, in the static
 * initializer, from properties files on the classpath next to this class. It tries the candidate
 * files from the base file to the most specific locale suffix. Each file it finds wraps the files
 * loaded before it as defaults, so narrower locales override broader ones. It then reads each
 * constant by key, and any key that is missing gets a warning text instead.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class AddressTrackerWidget_LS {
	static final String BACK_BUTTON_TOOLTIP;
	static final String CONTENT_ASSIST_TOOLTIP;
	static final String COPY;
	static final String CUT;
	static final String DELETE;
	static final String FORWARD_BUTTON_TOOLTIP;
	static final String HISTORY_BUTTON_TOOLTIP;
	static final String PASTE;
	static final String SELECT_ALL;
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
		// Dots become slashes so the class name can serve as a resource path, with the locale
		// suffix appended.
		String resourceName = AddressTrackerWidget_LS.class.getName().replace(
				'.', '/');
		ClassLoader loader = AddressTrackerWidget_LS.class.getClassLoader();
		Properties messages = null;
		for (Iterator<String> itr = localeNames.iterator(); itr.hasNext();) {
			String localeSuffix = itr.next();
			String resourceAndLanguage = new StringBuilder(resourceName)
					.append(localeSuffix).toString();
			// A null loader means the class came from the bootstrap loader, so the system loader
			// is asked instead.
			InputStream propertiesFile = loader != null ? loader
					.getResourceAsStream(resourceAndLanguage)
					: ClassLoader.getSystemResourceAsStream(resourceAndLanguage);
			if (propertiesFile != null) {
				try {
					// The earlier Properties becomes this one's defaults, so keys in the more
					// specific file win and absent keys fall back to the earlier files.
					messages = new Properties(messages);
					messages.load(propertiesFile);
				} catch (IOException e) {
					System.err
							.println(new StringBuilder(
									"Error: Unable to load resource bundle: ") //$NON-NLS-1$
									.append(resourceAndLanguage).toString());
				} finally {
					try {
						propertiesFile.close();
					} catch (IOException e) {
						// Ignored, did our best to load the properties.
					}
				}
			}
		}
		// No file was found, so every lookup below yields its warning text instead of failing.
		if (messages == null) {
			messages = new Properties();
		}
		BACK_BUTTON_TOOLTIP = getLocalizedMessage("BACK_BUTTON_TOOLTIP", messages); //$NON-NLS-1$
		CONTENT_ASSIST_TOOLTIP = getLocalizedMessage("CONTENT_ASSIST_TOOLTIP", messages); //$NON-NLS-1$
		COPY = getLocalizedMessage("COPY", messages); //$NON-NLS-1$
		CUT = getLocalizedMessage("CUT", messages); //$NON-NLS-1$
		DELETE = getLocalizedMessage("DELETE", messages); //$NON-NLS-1$
		FORWARD_BUTTON_TOOLTIP = getLocalizedMessage("FORWARD_BUTTON_TOOLTIP", messages); //$NON-NLS-1$
		HISTORY_BUTTON_TOOLTIP = getLocalizedMessage("HISTORY_BUTTON_TOOLTIP", messages); //$NON-NLS-1$
		PASTE = getLocalizedMessage("PASTE", messages); //$NON-NLS-1$
		SELECT_ALL = getLocalizedMessage("SELECT_ALL", messages); //$NON-NLS-1$
	}

	/**
	 * Never returns null: a missing key produces "Warning: Missing message for KEY in: " plus this
	 * class name, and that text becomes the field's value.
	 */
	private static final String getLocalizedMessage(String key,
			Properties messages) {
		return messages
				.getProperty(
						key,
						new StringBuilder(
								"Warning: Missing message for ").append(key).append(" in: ") //$NON-NLS-1$ //$NON-NLS-2$
								.append(AddressTrackerWidget_LS.class.getName())
								.toString());
	}

}
