/*
 * Resolves the view's localized name once, at class load, with the same locale fallback as
 * HistoryPage_LS: the base file first, then each more specific locale file overriding it.
 */
package com.belbelio.debugger.views.history;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/*
 * Localized messages for the history view.
 */
class HistoryView_LS {
	static final String NAME;

	static {
		// For a locale such as de_CH the files are read in the order .properties, _de.properties,
		// _de_CH.properties.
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

		final String basename = HistoryView_LS.class.getName().replace('.', '/');
		final ClassLoader loader = HistoryView_LS.class.getClassLoader();

		Properties messages = null;

		for (final String resource : resources) {
			final String path = basename + resource;

			final InputStream stream = (loader != null) ? loader.getResourceAsStream(path) :
				ClassLoader.getSystemResourceAsStream(path);

			if (stream != null) {
				try {
					// Chaining keeps the earlier, more general values as defaults.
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

		if (messages == null) {
			messages = new Properties();
		}

		// If no file or key is found, NAME holds a warning text, never null.
		NAME = getLocalizedMessage("NAME", messages);
	}

	private static final String getLocalizedMessage(String key, Properties messages) {
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + HistoryView_LS.class.getName());
	}
}
