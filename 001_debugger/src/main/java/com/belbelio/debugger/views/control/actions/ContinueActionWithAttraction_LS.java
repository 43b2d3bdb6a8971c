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
class ContinueActionWithAttraction_LS {

	/** Field ContinueActionWithAttraction_LS.CONTINUE. */
	static final String CONTINUE;
	
	/** Field ContinueActionWithAttraction_LS.CONTINUE_ATTRACTION. */
	static final String CONTINUE_ATTRACTION;
	

	static {
		// Initialize the fall-back search order from the default Locale.
		String name = Locale.getDefault().toString();
		// With a default locale of fr_FR this gives [".properties", "_fr.properties",
		// "_fr_FR.properties"], so the base file is loaded first.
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

		String packageName = ContinueActionWithAttraction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ContinueActionWithAttraction_LS.class.getClassLoader();
			
		// Initialize the class-fields of this class.
		Properties props = null;
		for (String bundle : fallBack) {
			// Search the bundle.
			name = packageName + bundle;
			// When there is no class loader, the system loader is asked for the same path.
			InputStream in = loader != null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
			if (in != null) try {
				// Each found file is layered over the previous ones, so specific files override
				// general ones and unset keys fall through.
				props = new Properties(props);
				props.load(in);
			} catch (IOException ex) {
				// A failed load is logged. The new layer stays in the chain, holding whatever was
				// read before the error.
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
		// A missing key yields warning text, never null.
		CONTINUE_ATTRACTION = getLocalizedMessage("CONTINUE_ATTRACTION", props); //$NON-NLS-1$

	}

	/**
	 * Helper for setting field value. Handles errors in the property file.
	 * 
	 * @param key the key
	 * @param data the properties
	 * @return the String value of the key
	 */
	private static final String getLocalizedMessage(String key, Properties data) {
		String text = data.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + ContinueActionWithAttraction_LS.class.getName() //$NON-NLS-1$ //$NON-NLS-2$
		);
		return text;
	}

}
