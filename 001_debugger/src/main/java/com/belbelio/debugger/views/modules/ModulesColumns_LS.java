/*
 * Holds the localized title and tooltip for each of the six modules columns, read once during
 * class initialisation from ModulesColumns_LS properties files, and maps enum constants to their
 * titles. Tooltips are kept raw here, and ModulesColumns substitutes the PANEL_TYPE placeholder
 * when it asks for one.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModulesColumns_LS {
	static final String ADDRESS;
	static final String ADDRESS_TOOLTIP;
	static final String HOSTFILE;
	static final String HOSTFILE_TOOLTIP;
	static final String KIND;
	static final String KIND_TOOLTIP;
	static final String LOADED;
	static final String LOADED_TOOLTIP;
	static final String NAME;
	static final String NAME_TOOLTIP;
	static final String SIZE;
	static final String SIZE_TOOLTIP;

	static {
		// Locale.toString joins language, country and variant with underscores, so cutting at the
		// last underscore walks up the locale chain, for example from fr_CA to fr.
		String language = Locale.getDefault().toString();
		ArrayList<String> resources = new ArrayList<String>(4);
		while (true) {
			resources.add(/* index */0, new StringBuilder("_").append(language).append(".properties").toString());
			int seperator = language.lastIndexOf('_');
			if (seperator == -1)
				break;
			language = language.substring(0, seperator);
		}
		resources.add(/* index */0, ".properties");

		Properties properties;
		String filename = ModulesColumns_LS.class.getName().replace('.', '/');
		ClassLoader loader = ModulesColumns_LS.class.getClassLoader();
		properties = null;
		for (String locale : resources) {
			String resource = new StringBuilder(String.valueOf(filename)).append(locale).toString();
			InputStream input = loader != null ? loader.getResourceAsStream(resource)
			        : ClassLoader.getSystemResourceAsStream(resource);
			if (input != null) {
				try {
					try {
						// Chaining through the Properties defaults means a lookup tries the most
						// specific file first and then falls back file by file to the base one.
						properties = new Properties(properties);
						properties.load(input);
					} catch (IOException e) {
						// A read failure is only reported. The partly filled set stays in the
						// chain, and later files still load.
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

		ADDRESS = getLocalizedMessage("ADDRESS", properties);
		ADDRESS_TOOLTIP = getLocalizedMessage("ADDRESS_TOOLTIP", properties);
		HOSTFILE = getLocalizedMessage("HOSTFILE", properties);
		HOSTFILE_TOOLTIP = getLocalizedMessage("HOSTFILE_TOOLTIP", properties);
		KIND = getLocalizedMessage("KIND", properties);
		KIND_TOOLTIP = getLocalizedMessage("KIND_TOOLTIP", properties);
		LOADED = getLocalizedMessage("LOADED", properties);
		LOADED_TOOLTIP = getLocalizedMessage("LOADED_TOOLTIP", properties);
		NAME = getLocalizedMessage("NAME", properties);
		NAME_TOOLTIP = getLocalizedMessage("NAME_TOOLTIP", properties);
		SIZE = getLocalizedMessage("SIZE", properties);
		SIZE_TOOLTIP = getLocalizedMessage("SIZE_TOOLTIP", properties);
	}

	/**
	 * A missing key yields "Warning: Missing message for" followed by the key and this class name,
	 * so the gap shows up in the returned text instead of raising an exception.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key,
		        new StringBuilder("Warning: Missing message for ").append(key).append(" in: ")
		                .append(ModulesColumns_LS.class.getName()).toString());
	}

	/**
	 * Returns each constant's title; a constant without a case here falls back to its enum name.
	 */
	static final String toString(ModulesColumns which) {
		switch (which) {
		case ADDRESS:
			return ADDRESS;
		case HOSTFILE:
			return HOSTFILE;
		case KIND:
			return KIND;
		case LOADED:
			return LOADED;
		case NAME:
			return NAME;
		case SIZE:
			return SIZE;
		default:
			return which.name();
		}
	}
}
