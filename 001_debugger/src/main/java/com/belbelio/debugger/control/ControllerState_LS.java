/*
 * Loads the state display strings once, when the class is initialized, from properties files that
 * sit beside the class on the class path. More specific locale files are layered over more general
 * ones. For the locale en_US the list becomes ".properties", "_en.properties",
 * "_en_US.properties", and the files are loaded in that order. Each file found gets a new
 * Properties object whose defaults are the previous result, so the most specific value wins. A key
 * found in no file gets a warning text instead of null.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Folder for localized messages.
 */
public class ControllerState_LS {
	/**
	 * The class name with dots turned into slashes; the suffixes from the locale list are appended
	 * to it.
	 */
	private static final String resourceBundle = ControllerState_LS.class.getName().replace('.', '/');
	static final String APPLICATION_EXIT_ABNORMAL;
	static final String APPLICATION_EXIT_CODE;
	static final String APPLICATION_EXIT_SIGNAL;
	static final String CLOSED;
	static final String CONNECTING;
	static final String CONSISTENT;
	static final String DISCONNECTING;
	static final String INCONSISTENT;
	public static final String PAUSED;
	
	static {
		// Initialize message catalogs
		String nl = Locale.getDefault().toString();
		ArrayList<String> resourceBundles = new ArrayList<String>(4);
		while (true) {
			// Inserting at index 0 puts the shorter locale parts ahead, so the general files load
			// before the specific ones.
			resourceBundles.add(0, "_" + nl + ".properties");
			int i = nl.lastIndexOf('_');
			if (i == -1) {
				break;
			}
			nl = nl.substring(0, i);
		}
		resourceBundles.add(0, ".properties");
		Properties result = null;
		ClassLoader loader = ControllerState_LS.class.getClassLoader();
		for (Iterator i = resourceBundles.iterator(); i.hasNext(); ) {
			String fileName = resourceBundle + (String) i.next();
			// Falls back to the system class loader when the class reports no loader.
			InputStream input = (loader != null) ? loader.getResourceAsStream(fileName) : ClassLoader.getSystemResourceAsStream(fileName);
			if (input != null) {
				try {
					// Chaining the previous result as defaults lets keys missing from this file
					// still resolve from the earlier, more general files.
					result = new Properties(result);
					result.load(input);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + fileName);
				} finally {
					try { input.close();
					} catch (IOException e) {}
				}
			}
		}
		// No file was found, so every constant below gets its warning text.
		if (result == null) {
			result = new Properties();
		}		
		APPLICATION_EXIT_ABNORMAL = getLocalizedMessage("APPLICATION_EXIT_ABNORMAL", result); //$NON-NLS-1$
		APPLICATION_EXIT_CODE = getLocalizedMessage("APPLICATION_EXIT_CODE", result); //$NON-NLS-1$
		APPLICATION_EXIT_SIGNAL = getLocalizedMessage("APPLICATION_EXIT_SIGNAL", result); //$NON-NLS-1$
		CLOSED = getLocalizedMessage("CLOSED", result); //$NON-NLS-1$
		CONNECTING = getLocalizedMessage("CONNECTING", result); //$NON-NLS-1$
		CONSISTENT = getLocalizedMessage("CONSISTENT", result); //$NON-NLS-1$
		DISCONNECTING = getLocalizedMessage("DISCONNECTING", result); //$NON-NLS-1$
		INCONSISTENT = getLocalizedMessage("INCONSISTENT", result); //$NON-NLS-1$
		PAUSED = getLocalizedMessage("PAUSED", result); //$NON-NLS-1$
	}
		
	/**
	 * Returns a text naming the missing key and this class, so none of the constants is ever null.
	 */
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ControllerState_LS.class.getName()); //$NON-NLS-1$
	}
}
