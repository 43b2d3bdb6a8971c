/*
 * Loads four localized messages once, when the class initializes, from properties resources named
 * after this class, layering locale-specific files over the base file; a key missing from every
 * file yields a warning text naming the key.
 */
package com.belbelio.debugger.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TimedRefresh_LS {

	static final String BLOCKED_FROZEN;
	static final String BLOCKED_INVALID;
	static final String BLOCKED_RUNNING;
	static final String BLOCKED_STOPPED;
	
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for "+key+" in: " + TimedRefresh_LS.class.getName());
	}
	
	static {
		// Load localized string
		String nl = Locale.getDefault().toString();
		
		ArrayList<String> variants = new ArrayList<String>(4);
		
		// Builds the list from general to specific: for locale en_US it ends as .properties,
		// _en.properties, _en_US.properties.
		while (true) {
			
			variants.add(0, "_" + nl + ".properties");
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator == -1)
				break;
			nl = nl.substring(0, lastSeparator);
		}
		variants.add(0, ".properties");
		
		final String root = TimedRefresh_LS.class.getName().replace('.', '/');
		ClassLoader loader = TimedRefresh_LS.class.getClassLoader();
		Properties properties = null;
		for (String variant : variants) {
			InputStream in = null;
			String resourceName = root + variant;
			if (loader != null) {
				in = loader.getResourceAsStream(resourceName);
			}
			else {
				in = ClassLoader.getSystemResourceAsStream(resourceName);
			}

			if (in != null) {
				try {
					// Each loaded file gets the previous ones as defaults, so for each key the
					// most specific file found wins and the others fill the gaps.
					properties = new Properties(properties);
					properties.load(in);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + resourceName);
				}
				finally {
					try {
						in.close();
					}
					catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		// When no resource is found, every message falls back to the warning text.
		if (properties == null) {
			properties = new Properties();
		}
		
		BLOCKED_FROZEN = getLocalizedMessage("BLOCKED_FROZEN", properties);
		BLOCKED_INVALID = getLocalizedMessage("BLOCKED_INVALID", properties);
		BLOCKED_RUNNING = getLocalizedMessage("BLOCKED_RUNNING", properties);
		BLOCKED_STOPPED = getLocalizedMessage("BLOCKED_STOPPED", properties);
		
	}
}
