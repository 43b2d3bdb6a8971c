package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localised strings, read from the properties files along the
 * fall-back chain of the default locale.
 */
class ContinueAction_LS {

	/** Field ContinueAction_LS.CONTINUE. */
	static final String CONTINUE;
	

	static {
		// Initialize the fall-back search order from the default Locale.
		String name = Locale.getDefault().toString();
		// For a default locale of en_US this gives [".properties", "_en.properties",
		// "_en_US.properties"], from the most general to the most specific.
		ArrayList<String> fallBack = new ArrayList<String>(4);
		int p;
		do {
			fallBack.add(0, "_" + name + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			p = name.lastIndexOf('_');
			if (p == -1) {
				fallBack.add(0, ".properties"); //$NON-NLS-1$
				break;
			} else name = name.substring(0, p);
		} while (true);

		String packageName = ContinueAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ContinueAction_LS.class.getClassLoader();
			
		// Initialize the class-fields of this class.
		Properties props = null;
		for (String bundle : fallBack) {
			// Search the bundle.
			name = packageName + bundle;
			// A null class loader falls back to the system loader.
			InputStream in = loader != null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
			if (in != null) try {
				// Later files become the outer layer and override earlier ones, while keys they
				// lack fall through to the earlier files.
				props = new Properties(props);
				props.load(in);
			} catch (IOException ex) {
				System.err.println(
					"Error: Unable to load resource bundle: " + name //$NON-NLS-1$
				);
			} finally {
				try {in.close();} catch (IOException e) {}
			}
		}

		// If no resource was found then create an empty Properties object.
		if (props == null) props = new Properties();

		// Initialize all class-fields of this class.
		CONTINUE = getLocalizedMessage("CONTINUE", props); //$NON-NLS-1$

	}

	/**
	 * Helper for setting field value. Handles errors in the property file.
	 * 
	 * @param key the key
	 * @param data the properties
	 * @return the String value of the key
	 */
	private static final String getLocalizedMessage(String key, Properties data) {
		// When no file defines the key, the result is warning text naming the key and class
		// instead of null.
		String text = data.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + ContinueAction_LS.class.getName() //$NON-NLS-1$ //$NON-NLS-2$
		);
		return text;
	}

}
