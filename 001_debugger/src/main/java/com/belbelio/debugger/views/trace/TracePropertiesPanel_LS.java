/*
 * Loads the panel's display strings once, when the class is initialised, from properties resources
 * stored beside the class. Files run from the base file to the most specific locale, and each
 * later file is layered over the earlier ones as its defaults. Each field is looked up by its own
 * name, and a missing key yields a warning text, so no field is ever null.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localised messages for {@link TracePropertiesPanel}.
 */
@SuppressWarnings("javadoc") 
class TracePropertiesPanel_LS
{
	static final String BUFFER_SIZE;
	static final String BUFFER_USED;
	static final String BUFFER_USED_SINCE_LAST_STOP;
	static final String BUFFER_WRAPPED;
	static final String CONTEXT_IDS;
	static final String CYCLE_ACCURATE_TRACE;
	static final String DISABLED;
	static final String ENABLED;
	static final String ENCODING;
	static final String NOT_AVAILABLE;
	static final String PERSISTENT_TRACE;
	static final String POST_TRIGGER_CAPTURE_SIZE;
	static final String POST_TRIGGER_CAPTURE_SIZE_TOOLTIP;
	static final String STATUS;
	static final String STOP_ON_TRIGGER;
	static final String STOP_ON_TRIGGER_TOOLTIP;
	static final String TIMESTAMP_ORIGIN;
	static final String TIMESTAMP_ORIGIN_CLEARED;
	static final String TIMESTAMP_ORIGIN_TOOLTIP;
	static final String TIMESTAMP_ORIGIN_VALUE;
	static final String TIME_STAMPS;
	static final String TITLE_16_BIT;
	static final String TITLE_32_BIT;
	static final String TITLE_8_BIT;
	static final String TRACE_SOURCE_NAME;
	static final String VERSION;
	static final String VIRTUALIZATION_EXTENSIONS;
	static
	{
		// initialize resource bundle
		String bundleName = TracePropertiesPanel_LS.class.getName().replace('.', '/');
		ClassLoader loader = TracePropertiesPanel_LS.class.getClassLoader();
		String language = Locale.getDefault().toString();
		ArrayList<String> urls = new ArrayList<>(4);
		// Builds suffixes from most to least specific and inserts each one at the front. For
		// locale "en_US" the list becomes "_en.properties" then "_en_US.properties", and the base
		// ".properties" is then put before both.
		while (true) {
			urls.add(0, "_"+language+".properties");
			int end = language.lastIndexOf('_');
			if (end == -1) break;
			language = language.substring(0, end);
		}
		urls.add(0, ".properties");
		Properties properties = null;
		for (String url : urls) {
			String resource = bundleName+url;
			// A null class loader falls back to the system class loader's resource lookup.
			InputStream in = (loader != null) ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
			if (in != null) {
				try {
					// Each file found wraps the Properties built so far as its defaults, so
					// getProperty checks the most specific file first and falls back to broader
					// ones; files that are not found are skipped.
					properties = new Properties(properties);
					properties.load(in);
				} catch (IOException e1) {
					System.err.println("Error: Unable to load resource bundle: "+resource);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						/* ignored */
					}
				}
			}
		}
		// If no file was found, an empty Properties makes every field fall back to its warning
		// text.
		if (properties == null) properties = new Properties();
		// initialise fields
		BUFFER_SIZE = getLocalizedMessage("BUFFER_SIZE", properties);
		BUFFER_USED = getLocalizedMessage("BUFFER_USED", properties);
		BUFFER_USED_SINCE_LAST_STOP = getLocalizedMessage("BUFFER_USED_SINCE_LAST_STOP", properties);
		BUFFER_WRAPPED = getLocalizedMessage("BUFFER_WRAPPED", properties);
		CONTEXT_IDS = getLocalizedMessage("CONTEXT_IDS", properties);
		CYCLE_ACCURATE_TRACE = getLocalizedMessage("CYCLE_ACCURATE_TRACE", properties);
		DISABLED = getLocalizedMessage("DISABLED", properties);
		ENABLED = getLocalizedMessage("ENABLED", properties);
		ENCODING = getLocalizedMessage("ENCODING", properties);
		NOT_AVAILABLE = getLocalizedMessage("NOT_AVAILABLE", properties);
		PERSISTENT_TRACE = getLocalizedMessage("PERSISTENT_TRACE", properties);
		POST_TRIGGER_CAPTURE_SIZE = getLocalizedMessage("POST_TRIGGER_CAPTURE_SIZE", properties);
		POST_TRIGGER_CAPTURE_SIZE_TOOLTIP = getLocalizedMessage("POST_TRIGGER_CAPTURE_SIZE_TOOLTIP", properties);
		STATUS = getLocalizedMessage("STATUS", properties);
		STOP_ON_TRIGGER = getLocalizedMessage("STOP_ON_TRIGGER", properties);
		STOP_ON_TRIGGER_TOOLTIP = getLocalizedMessage("STOP_ON_TRIGGER_TOOLTIP", properties);
		TIMESTAMP_ORIGIN = getLocalizedMessage("TIMESTAMP_ORIGIN", properties);
		TIMESTAMP_ORIGIN_CLEARED = getLocalizedMessage("TIMESTAMP_ORIGIN_CLEARED", properties);
		TIMESTAMP_ORIGIN_TOOLTIP = getLocalizedMessage("TIMESTAMP_ORIGIN_TOOLTIP", properties);
		TIMESTAMP_ORIGIN_VALUE = getLocalizedMessage("TIMESTAMP_ORIGIN_VALUE", properties);
		TIME_STAMPS = getLocalizedMessage("TIME_STAMPS", properties);
		TITLE_16_BIT = getLocalizedMessage("TITLE_16_BIT", properties);
		TITLE_32_BIT = getLocalizedMessage("TITLE_32_BIT", properties);
		TITLE_8_BIT = getLocalizedMessage("TITLE_8_BIT", properties);
		TRACE_SOURCE_NAME = getLocalizedMessage("TRACE_SOURCE_NAME", properties);
		VERSION = getLocalizedMessage("VERSION", properties);
		VIRTUALIZATION_EXTENSIONS = getLocalizedMessage("VIRTUALIZATION_EXTENSIONS", properties);
	}
	/**
	 * Returns a warning that names the key and class in place of null, so a missing entry shows up
	 * visibly in the panel instead of failing.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		String value = properties.getProperty(key);
		if (value == null) {
			value = "Warning: Missing message for "+key+" in: "+TracePropertiesPanel_LS.class.getName();
		}
		return value;
	}
}
