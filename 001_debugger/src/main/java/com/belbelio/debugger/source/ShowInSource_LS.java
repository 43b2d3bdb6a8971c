/*
 * Loads this class's message strings once, in the static initializer, from property files next to
 * the class, layering more specific locale files over more general ones.
 */
package com.belbelio.debugger.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This class contains translations of contributor strings
 */
public class ShowInSource_LS {

	public static final String SHOW_SOURCE;
	static final String NO_SOURCE;
	static final String NO_SOURCE_TITLE;

	private static final String getLocalizedMessage(String pKey, Properties pProperties) {
		// A missing key gives a warning text that names the key, instead of null.
		return pProperties.getProperty(pKey, "Warning: Missing message for "+pKey+" in: "+ShowInSource_LS.class.getName()); //$NON-NLS-2$ //$NON-NLS-1$
	}

	static {
		String localisationSuffix = Locale.getDefault().toString();
		List<String> loadOrder = new ArrayList<String>(4);
		while (true) {
			// For locale en_US the loop adds _en_US.properties, then puts _en.properties in front
			// of it, and stops when no underscore is left.
			loadOrder.add(0, "_" + localisationSuffix + ".properties");
			final int loc = localisationSuffix.lastIndexOf('_');
			if (loc == -1) {
				break;
			} else {
				localisationSuffix = localisationSuffix.substring(0, loc);
			}
		}
		// The base file goes first, so the order becomes .properties, _en.properties,
		// _en_US.properties.
		loadOrder.add(0, ".properties");
		String filterResource = ShowInSource_LS.class.getName().replace('.','/');

		ClassLoader classLoader = ShowInSource_LS.class.getClassLoader();

		Properties properties = null;

		for (String suffix: loadOrder) {
			final String resName = filterResource+suffix;
			final InputStream is = (classLoader != null) ? classLoader.getResourceAsStream(resName)
					: ClassLoader.getSystemResourceAsStream(resName);
			if (is != null) {
				try {
					// Each loaded file becomes a new layer with the previous one as its defaults,
					// so later, more specific files win for the keys they define.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: "+resName);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {}
				}
			}
		}

		if (properties == null) {
			// When no file is found, every lookup falls back to the warning text.
			properties = new Properties();
		}
		SHOW_SOURCE = getLocalizedMessage("SHOW_SOURCE", properties);
		NO_SOURCE = getLocalizedMessage("NO_SOURCE", properties);
		NO_SOURCE_TITLE = getLocalizedMessage("NO_SOURCE_TITLE", properties);
	}

}
