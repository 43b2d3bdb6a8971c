/*
 * Loads the events page's localized message strings once, at class initialization, and exposes
 * them as constants. The static block reads this class's properties files from the base file up to
 * the most locale-specific one. Each file it loads is chained onto the earlier ones as its
 * defaults. Every constant is then resolved through getLocalizedMessage, so a missing key yields a
 * warning text instead of null.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class EventsPage_LS {
	static final String NO_TIMESTAMPS_TITLE;
	static final String INVALID_TIMESTAMP;
	static final String TIMESTAMP_SEARCH_TITLE;
	static final String NO_TIMESTAMPS_MESSAGE;
	static final String SAVE_ERROR;
	static final String NO_TRACE;
	static final String REFRESH_TOOLTIP;
	static final String SEARCH_MESSAGE;
	static final String SEARCH_TITLE;
	static final String SEARCH_EMPTY_TIMESTAMP_ERROR;
	static final String READ_ERROR;
	static{
		// Build the list of bundle suffixes, from the most general to the most specific locale
		String nl = Locale.getDefault().toString();
		// Each pass prepends the current suffix and then cuts the name at its last underscore. For
		// a default locale of en_US the list ends as _en.properties, _en_US.properties, and the
		// loop's last step puts the base .properties in front.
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
		// Resources are looked up beside this class, for example
		// com/belbelio/debugger/views/events/EventsPage_LS.properties, and the system loader is
		// used when the class has no loader.
		String root = EventsPage_LS.class.getName().replace('.', '/');
		ClassLoader loader = EventsPage_LS.class.getClassLoader();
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
		// No bundle was found at all, so every constant falls back to its warning text.
		if (props == null) {
			props = new Properties();
		}
		NO_TIMESTAMPS_TITLE = getLocalizedMessage("NO_TIMESTAMPS_TITLE", props);
		INVALID_TIMESTAMP = getLocalizedMessage("INVALID_TIMESTAMP", props);
		TIMESTAMP_SEARCH_TITLE = getLocalizedMessage("TIMESTAMP_SEARCH_TITLE", props);
		NO_TIMESTAMPS_MESSAGE = getLocalizedMessage("NO_TIMESTAMPS_MESSAGE", props);
		SAVE_ERROR = getLocalizedMessage("SAVE_ERROR", props);
		NO_TRACE = getLocalizedMessage("NO_TRACE", props);
		REFRESH_TOOLTIP = getLocalizedMessage("REFRESH_TOOLTIP", props);
		SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", props);
		SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE", props);
		SEARCH_EMPTY_TIMESTAMP_ERROR = getLocalizedMessage("SEARCH_EMPTY_TIMESTAMP_ERROR", props);
		READ_ERROR = getLocalizedMessage("READ_ERROR", props);
	}

	/**
	 * The lookup walks the defaults chain, so the most specific file wins; a key missing
	 * everywhere returns a warning naming the key and this class.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + EventsPage_LS.class.getName());
	}
}
