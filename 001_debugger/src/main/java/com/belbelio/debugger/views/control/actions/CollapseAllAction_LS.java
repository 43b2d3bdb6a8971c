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
class CollapseAllAction_LS {

	/** Field CollapseAllAction_LS.TITLE. */
	static final String TITLE;
	

	static {
		// Initialize the fall-back search order from the default Locale.
		String name = Locale.getDefault().toString();
		// For a default locale of en_GB this builds [".properties", "_en.properties",
		// "_en_GB.properties"], with the most general file first and the most specific last.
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

		// Turning the class name into a slash path gives the resource prefix, so each file sits
		// beside this class, e.g. CollapseAllAction_LS_en.properties.
		String packageName = CollapseAllAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = CollapseAllAction_LS.class.getClassLoader();
			
		// Initialize the class-fields of this class.
		Properties props = null;
		for (String bundle : fallBack) {
			// Search the bundle.
			name = packageName + bundle;
			InputStream in = loader != null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
			if (in != null) try {
				// Each file found becomes a new layer whose defaults are the layers loaded before
				// it. More specific files override general ones, and keys missing from them fall
				// through.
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
		TITLE = getLocalizedMessage("TITLE", props); //$NON-NLS-1$

	}

	/**
	 * Helper for setting field value. Handles errors in the property file.
	 * 
	 * @param key the key
	 * @param data the properties
	 * @return the String value of the key
	 */
	private static final String getLocalizedMessage(String key, Properties data) {
		// A missing key gives visible warning text instead of null, so TITLE is never null.
		String text = data.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + CollapseAllAction_LS.class.getName() //$NON-NLS-1$ //$NON-NLS-2$
		);
		return text;
	}

}
