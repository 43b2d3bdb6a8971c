/*
 * Loads the screen page's localized strings once, when the class is initialized, from property
 * files that sit beside the class on the class path. More specific locale files take priority over
 * broader ones.
 */
package com.belbelio.debugger.views.screen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ScreenPage_LS
{
	static final String	SCREEN_REFRESH_TOOLTIP;

	static {
		final String locale = Locale.getDefault().toString();

		ArrayList<String> files = new ArrayList<String>(4);
		// For locale en_US this first adds _en_US.properties, then inserts _en.properties in front
		// of it, then .properties is put first, giving the order base, language, language plus
		// country.
		for (int pos = locale.length();;) {
			files.add(0, "_" + locale.substring(0, pos) + ".properties");
			pos = locale.lastIndexOf('_', pos - 1);
			if (pos == -1)
				break;
		}
		files.add(0, ".properties");

		Properties prop = null;
		final String base = ScreenPage_LS.class.getName().replace('.', '/');
		ClassLoader loader = ScreenPage_LS.class.getClassLoader();
		for (String file : files) {
			String resourcePath = base + file;
			InputStream stream;
			if (loader != null)
				stream = loader.getResourceAsStream(resourcePath);
			else
				stream = ClassLoader.getSystemResourceAsStream(resourcePath);

			if (stream != null) {
				try {
					// Each file read becomes a Properties whose defaults are the file loaded
					// before it, so a lookup falls back from the most specific locale to the base
					// file. A missing file leaves the chain as it was.
					prop = new Properties(prop);
					prop.load(stream);
				} catch (IOException e) {
					System.err
							.println("Error: Unable to load resource bundle: "
									+ resourcePath);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		if (prop == null)
			prop = new Properties();

		SCREEN_REFRESH_TOOLTIP = getLocalizedMessage(
				"SCREEN_REFRESH_TOOLTIP", prop);
	}

	private final static String getLocalizedMessage(final String key,
			final Properties properties)
	{
		// A missing key yields a warning text instead of null.
		return (properties.getProperty(key, "Warning: Missing message for "
				+ key + " in: " + ScreenPage_LS.class.getName()));
	}
}
