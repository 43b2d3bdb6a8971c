/*
 * Resolves the TOOLTIPS string once, at class initialisation, from properties files stored beside
 * the class. Each more specific locale file is layered over the less specific ones, and a missing
 * key yields a warning text instead of failing.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ToolTipAction_LS {
	static final String TOOLTIPS;

	static {
		String language = Locale.getDefault().toString();
		ArrayList<String> resources = new ArrayList<String>(4);
		// Builds the suffixes from most to least specific, each inserted at the front, so for a
		// default locale of en_US the list ends as .properties, _en.properties, _en_US.properties.
		while (true) {
			resources.add(/* index */0, new StringBuilder("_").append(language).append(".properties").toString());
			int seperator = language.lastIndexOf('_');
			if (seperator == -1)
				break;
			language = language.substring(0, seperator);
		}
		resources.add(/* index */0, ".properties");

		Properties properties;
		String filename = ToolTipAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ToolTipAction_LS.class.getClassLoader();
		properties = null;
		for (String locale : resources) {
			String resource = new StringBuilder(String.valueOf(filename)).append(locale).toString();
			InputStream input = loader != null ? loader.getResourceAsStream(resource)
			        : ClassLoader.getSystemResourceAsStream(resource);
			if (input != null) {
				try {
					try {
						// Each loaded file wraps the previous set as its defaults, so a key in the
						// _en_US file overrides the _en file, which overrides the base file.
						properties = new Properties(properties);
						properties.load(input);
					} catch (IOException e) {
						System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(resource)
						        .toString());
					}
				} finally {
					try {
						input.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		if (properties == null)
			properties = new Properties();

		TOOLTIPS = getLocalizedMessage("TOOLTIPS", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
		        new StringBuilder("Warning: Missing message for ").append(key).append(" in: ")
		                .append(ToolTipAction_LS.class.getName()).toString());
	}
}
