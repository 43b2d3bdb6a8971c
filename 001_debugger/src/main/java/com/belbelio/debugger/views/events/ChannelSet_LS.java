/*
 * Loads the localized invalid-channel error text once, when the class is first used, by merging
 * the base properties resource with any locale variants found beside this class.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ChannelSet_LS {
static final String ERROR_INVALID_CHANNEL;

static {
	String locale = Locale.getDefault().toString();
	ArrayList<String> variants = new ArrayList<String>(4);
	for (;;) {
		variants.add(0, "_" + locale + ".properties");
		int lastSeparator = locale.lastIndexOf('_');
		if (lastSeparator == -1) {
			break;
		}
		locale = locale.substring(0, lastSeparator);
	}
	// The unsuffixed base file goes first, so it ends up deepest in the defaults chain.
	variants.add(0, ".properties");
	String root = ChannelSet_LS.class.getName();
	root = root.replace('.', '/');
	Properties props = new Properties();
	ClassLoader loader = ChannelSet_LS.class.getClassLoader();
	for (String extension : variants) {
		String resource = root + extension;
		// A null class loader means the bootstrap loader, so resources are looked up through the
		// system class loader instead.
		InputStream input = (loader != null) ? (loader.getResourceAsStream(resource)) : (ClassLoader.getSystemResourceAsStream(resource));
		if (input != null) {
			try {
				props = new Properties(props);
				props.load(input);
			} catch (IOException e) {
				// A load failure is only reported; the remaining variants are still tried and the
				// field still gets a value.
				System.err.println("Error: Unable to load resource bundle: " + resource );
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	ERROR_INVALID_CHANNEL = getLocalizedMessage("ERROR_INVALID_CHANNEL", props);
}

private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ChannelSet_LS.class.getName());
}

}
