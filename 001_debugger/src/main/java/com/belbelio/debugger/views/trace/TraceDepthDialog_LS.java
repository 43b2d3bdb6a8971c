/*
 * Sets the dialog's message strings once, in the class's static initializer. It reads properties
 * files named after this class, from the least specific locale to the most specific one. Each file
 * that loads becomes a layer over the ones loaded before it.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This class contains translations of contributor strings
 */
class TraceDepthDialog_LS {

	static final String MESSAGE;
	static final String INVALID;

	private static final String getLocalizedMessage(String pKey, Properties pProperties) {
		// If a key is found in no layer, the key itself appears in a warning string, so a missing
		// translation shows up in the dialog instead of causing an error.
		return pProperties.getProperty(pKey, "Warning: Missing message for "+pKey+" in: "+TraceDepthDialog_LS.class.getName()); //$NON-NLS-2$ //$NON-NLS-1$
	}

	static {
		String localisationSuffix = Locale.getDefault().toString();
		List<String> loadOrder = new ArrayList<String>(4);
		while (true) {
			// Each pass puts the current suffix first and then drops its last "_" part. For the
			// locale en_GB, the list becomes "_en.properties" and then "_en_GB.properties".
			loadOrder.add(0, "_" + localisationSuffix + ".properties");
			final int loc = localisationSuffix.lastIndexOf('_');
			if (loc == -1) {
				break;
			} else {
				localisationSuffix = localisationSuffix.substring(0, loc);
			}
		}
		// The base file goes first, so files are loaded from general to specific.
		loadOrder.add(0, ".properties");
		String filterResource = TraceDepthDialog_LS.class.getName().replace('.','/');

		ClassLoader classLoader = TraceDepthDialog_LS.class.getClassLoader();

		Properties properties = null;

		for (String suffix: loadOrder) {
			final String resName = filterResource+suffix;
			final InputStream is = (classLoader != null) ? classLoader.getResourceAsStream(resName)
					: ClassLoader.getSystemResourceAsStream(resName);
			if (is != null) {
				try {
					// The new layer falls back to the previous one for missing keys. A key in
					// "_en_GB" therefore wins over the same key in "_en" or in the base file.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException e) {
					// A file that fails to load is reported, and the loop goes on with the next
					// suffix.
					System.err.println("Error: Unable to load resource bundle: "+resName);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {}
				}
			}
		}

		// If no file was found, every key gets its warning text.
		if (properties == null) {
			properties = new Properties();
		}
		MESSAGE = getLocalizedMessage("MESSAGE", properties);
		INVALID = getLocalizedMessage("INVALID", properties);
	}

}
