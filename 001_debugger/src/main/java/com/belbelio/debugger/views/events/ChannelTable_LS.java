/*
 * Supplies five localized table labels and messages as constants, read during class initialization
 * from this class's properties resources, where a file such as _de_DE overrides _de, which
 * overrides the base file.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ChannelTable_LS {
static final String CHANNEL_COLUMN;
static final String DUPLICATE_CHANNEL;
static final String ENCODING_COLUMN;
static final String MASTER_COLUMN;
static final String RESET_MENU;

static {
	String locale = Locale.getDefault().toString();
	ArrayList<String> variants = new ArrayList<String>(4);
	// The loop stops when no underscore remains, so a three-part locale such as ja_JP_JP yields
	// three suffixed variants ahead of the base one.
	for (;;) {
		variants.add(0, "_" + locale + ".properties");
		int lastSeparator = locale.lastIndexOf('_');
		if (lastSeparator == -1) {
			break;
		}
		locale = locale.substring(0, lastSeparator);
	}
	variants.add(0, ".properties");
	String root = ChannelTable_LS.class.getName();
	root = root.replace('.', '/');
	Properties props = new Properties();
	ClassLoader loader = ChannelTable_LS.class.getClassLoader();
	for (String extension : variants) {
		String resource = root + extension;
		// A resource that is not found returns null and is skipped.
		InputStream input = (loader != null) ? (loader.getResourceAsStream(resource)) : (ClassLoader.getSystemResourceAsStream(resource));
		if (input != null) {
			try {
				props = new Properties(props);
				props.load(input);
			} catch (IOException e) {
				System.err.println("Error: Unable to load resource bundle: " + resource );
			} finally {
				try {
					// The stream is closed whether or not loading succeeded; a failure to close is
					// ignored.
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	// Keys are looked up only after all files are layered; a key absent from every file gets the
	// warning fallback text.
	CHANNEL_COLUMN = getLocalizedMessage("CHANNEL_COLUMN", props);
	DUPLICATE_CHANNEL = getLocalizedMessage("DUPLICATE_CHANNEL", props);
	ENCODING_COLUMN = getLocalizedMessage("ENCODING_COLUMN", props);
	MASTER_COLUMN = getLocalizedMessage("MASTER_COLUMN", props);
	RESET_MENU = getLocalizedMessage("RESET_MENU", props);
}

private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ChannelTable_LS.class.getName());
}

}
