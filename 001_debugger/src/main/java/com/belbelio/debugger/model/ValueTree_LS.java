package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ValueTree_LS {

	/**
	 * Load the list of properties
	 */
	static {
		// Get the messages from properties file for the current locale.
		Locale loc = Locale.getDefault();
		// Builds the resource suffixes from general to specific. For locale "en_GB" the order is
		// ".properties", "_en.properties", "_en_GB.properties".
		String localeStr = loc.toString();
		ArrayList<String> resources = new ArrayList<>(4);

		// Build the ordered list of property file resources.
		while (true) {
			resources.add(0, "_" + localeStr + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int ix = localeStr.lastIndexOf('_');
			if (ix == -1) {
				break;
			}
			localeStr = localeStr.substring(0, ix);
		}

		// Add the standard resource file name.
		resources.add(0, ".properties"); //$NON-NLS-1$

		// Locate the first resource, loading the rest using inheritance
		// and overriding the inherited values.
		String bname = ValueTree_LS.class.getName().replace('.', '/');
		ClassLoader loader = ValueTree_LS.class.getClassLoader();
		InputStream is;
		Properties messages = null;

		for (String res : resources) {
			String resource = bname + res;
			is = (loader != null ? loader.getResourceAsStream(resource)
			                     : ClassLoader.getSystemResourceAsStream(resource));
			if (is != null) {
				try {
					// Each loaded file uses the previous one as defaults, so keys in more specific
					// locale files override general ones.
					messages = new Properties(messages);
					messages.load(is);
				} catch (IOException e) {
					// we print this out because this might be an error in the
					// translation or this preference file.
					System.err
						.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
				}
				finally {
					try {
						is.close();
					}
					catch (IOException e) {
						// Ignore
					}
				}
			}
		}
		// With no resource found, every lookup returns the warning text.
		if (messages == null) {
			messages = new Properties();
		}
		D_VARIABLES = getLocalizedMessage("D_VARIABLES", messages); //$NON-NLS-1$
		ONE_VARIABLE = getLocalizedMessage("ONE_VARIABLE", messages); //$NON-NLS-1$
	}

	private static final String getLocalizedMessage(String key,
		Properties messages) {
		// Never returns null. A missing key yields a warning string naming the key and this class.
		return messages.getProperty
			(key,
			 "Warning: Missing message for " + key + " in: " + ValueTree_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static final String D_VARIABLES;
	static final String ONE_VARIABLE;

}
