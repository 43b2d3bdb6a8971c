/*
 * Loads the single localized DEBUG_CONFIGURATIONS label from .properties resources named after
 * this class. It tries the base file and then each locale level, where each later file overrides
 * the earlier ones. If the key is missing everywhere, a warning string is used.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class DebugConfigurationsAction_LS {

	static final String DEBUG_CONFIGURATIONS;

	static {
		String nl = Locale.getDefault().toString();
		ArrayList<String> variants = new ArrayList<>(4);
		while (true) {
			// For the locale de_CH the candidates end up as ".properties", "_de.properties",
			// "_de_CH.properties", in that load order.
			variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int index = nl.lastIndexOf('_');
			if (index == -1)
				break;
			nl = nl.substring(0, index);
		}
		variants.add(0, ".properties"); //$NON-NLS-1$
		String bundleName = DebugConfigurationsAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = DebugConfigurationsAction_LS.class.getClassLoader();
		Properties props = null;
		for (String variant : variants) {
			String res = bundleName + variant;
			InputStream in = (loader != null ? loader.getResourceAsStream(res) : ClassLoader.getSystemResourceAsStream(res));
			if (in != null) {
				try {
					// The previous Properties becomes the defaults of the next, so a more specific
					// file wins only for the keys it defines.
					props = new Properties(props);
					props.load(in);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + res); //$NON-NLS-1$
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		if (props == null) {
			props = new Properties();
		}
		DEBUG_CONFIGURATIONS = getLocalizedMessage("DEBUG_CONFIGURATIONS", props); //$NON-NLS-1$
	}

	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DebugConfigurationsAction_LS.class.getName());//$NON-NLS-1$ //$NON-NLS-2$
	}
}
