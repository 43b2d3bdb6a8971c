/*
 * Loads the four message strings once, when the class is initialized, from properties files stored
 * next to the class. The files are chained from the base file up to the most specific locale, and
 * missing keys yield a warning text.
 */
package com.belbelio.debugger.views.history;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/*
 * Localized messages for the history page.
 */
class HistoryPage_LS {
	static final String EXPORT_SCRIPT_TOOL_TIP;
	static final String SAVE_TO_FAVORITES_MESSAGE;
	static final String SAVE_TO_FAVORITES_TITLE;
	static final String SCROLL_LOCK_TOOL_TIP;

	static {
		// Example: for locale en_US the loop adds "_en_US.properties", strips to "en" and puts
		// "_en.properties" before it. Adding ".properties" at the front then gives the order base,
		// _en, _en_US.
		String language = Locale.getDefault().toString();
		List<String> resources = new ArrayList<String>(4);

		do {
			resources.add(0, "_" + language + ".properties");

			final int underscore = language.lastIndexOf('_');

			if (underscore == -1)
				break;

			language = language.substring(0, underscore);
		} while (true);

		resources.add(0, ".properties");

		final String basename = HistoryPage_LS.class.getName().replace('.', '/');
		final ClassLoader loader = HistoryPage_LS.class.getClassLoader();

		Properties messages = null;

		for (final String resource : resources) {
			final String path = basename + resource;

			final InputStream stream = (loader != null) ? loader.getResourceAsStream(path) :
				ClassLoader.getSystemResourceAsStream(path);

			if (stream != null) {
				try {
					// Each loaded file takes the previous Properties as its defaults, so more
					// specific files override general ones and missing keys fall back.
					messages = new Properties(messages);
					messages.load(stream);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + path);
				} finally {
					try {
					stream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// With no file found, every key gets the warning default.
		if (messages == null) {
			messages = new Properties();
		}

		EXPORT_SCRIPT_TOOL_TIP = getLocalizedMessage("EXPORT_SCRIPT_TOOL_TIP", messages);
		SAVE_TO_FAVORITES_MESSAGE = getLocalizedMessage("SAVE_TO_FAVORITES_MESSAGE", messages);
		SAVE_TO_FAVORITES_TITLE = getLocalizedMessage("SAVE_TO_FAVORITES_TITLE", messages);
		SCROLL_LOCK_TOOL_TIP = getLocalizedMessage("SCROLL_LOCK_TOOL_TIP", messages);
	}

	private static final String getLocalizedMessage(String key, Properties messages) {
		// Never returns null: a missing key returns a warning that names the key and the class.
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + HistoryPage_LS.class.getName());
	}
}
