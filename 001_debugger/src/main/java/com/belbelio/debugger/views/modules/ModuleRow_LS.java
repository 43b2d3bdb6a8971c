/*
 * Loads the five labels that ModuleRow shows for a module's load state and kind, once at class
 * initialisation, from ModuleRow_LS properties files on the class path. A missing file or key puts
 * a warning string in place of the label rather than throwing.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModuleRow_LS {
	static final String KERNEL_MODULE;
	static final String LOADED;
	static final String NOT_LOADED;
	static final String NO_FILE;
	static final String SHARED_LIBRARY;

	static {
		String language = Locale.getDefault().toString();
		ArrayList<String> resources = new ArrayList<String>(4);
		// With a default locale such as de_DE the loop runs twice. After the base suffix is
		// prepended, the search order is .properties, then _de.properties, then _de_DE.properties.
		while (true) {
			resources.add(/* index */0, new StringBuilder("_").append(language).append(".properties").toString());
			int seperator = language.lastIndexOf('_');
			if (seperator == -1)
				break;
			language = language.substring(0, seperator);
		}
		resources.add(/* index */0, ".properties");

		Properties properties;
		String filename = ModuleRow_LS.class.getName().replace('.', '/');
		ClassLoader loader = ModuleRow_LS.class.getClassLoader();
		properties = null;
		for (String locale : resources) {
			String resource = new StringBuilder(String.valueOf(filename)).append(locale).toString();
			// A null class loader means the class came from the bootstrap loader, so the lookup
			// goes through the system class loader instead.
			InputStream input = loader != null ? loader.getResourceAsStream(resource)
			        : ClassLoader.getSystemResourceAsStream(resource);
			if (input != null) {
				try {
					try {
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
		// When no file was found at all, an empty set makes every label equal to the warning text.
		if (properties == null)
			properties = new Properties();

		KERNEL_MODULE = getLocalizedMessage("KERNEL_MODULE", properties);
		LOADED = getLocalizedMessage("LOADED", properties);
		NOT_LOADED = getLocalizedMessage("NOT_LOADED", properties);
		NO_FILE = getLocalizedMessage("NO_FILE", properties);
		SHARED_LIBRARY = getLocalizedMessage("SHARED_LIBRARY", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
		        new StringBuilder("Warning: Missing message for ").append(key).append(" in: ")
		                .append(ModuleRow_LS.class.getName()).toString());
	}
}
