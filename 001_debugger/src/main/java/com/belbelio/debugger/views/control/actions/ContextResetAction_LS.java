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
class ContextResetAction_LS {

	/** Field ContextResetAction_LS.CANCEL. */
	static final String CANCEL;
	
	/** Field ContextResetAction_LS.CONTEXT_RESET_ACTION. */
	static final String CONTEXT_RESET_ACTION;
	
	/** Field ContextResetAction_LS.CONTEXT_RESET_MESSAGE. */
	static final String CONTEXT_RESET_MESSAGE;
	
	/** Field ContextResetAction_LS.DO_NOT_SHOW_CONTEXT_AGAIN. */
	static final String DO_NOT_SHOW_CONTEXT_AGAIN;
	
	/** Field ContextResetAction_LS.TITLE. */
	static final String TITLE;
	

	static {
		// Initialize the fall-back search order from the default Locale.
		String name = Locale.getDefault().toString();
		// For a default locale of de_CH the order is [".properties", "_de.properties",
		// "_de_CH.properties"]. A locale name with a variant adds one more entry per extra
		// underscore part.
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

		// The class name with slashes is the path prefix that each fall-back suffix is appended
		// to.
		String packageName = ContextResetAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ContextResetAction_LS.class.getClassLoader();
			
		// Initialize the class-fields of this class.
		Properties props = null;
		for (String bundle : fallBack) {
			// Search the bundle.
			name = packageName + bundle;
			// A null class loader stands for the bootstrap loader, so the system loader is asked
			// instead.
			InputStream in = loader != null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
			if (in != null) try {
				// Chaining each layer to the previous one lets later, more specific files override
				// earlier ones without copying keys.
				props = new Properties(props);
				props.load(in);
			} catch (IOException ex) {
				// A read error is only logged. The layer is already in the chain and keeps
				// whatever was read before the error, and the loop goes on with the next file.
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
		CANCEL = getLocalizedMessage("CANCEL", props); //$NON-NLS-1$
		// Each field is looked up on its own, so a missing key gives warning text for that field
		// only and never an exception.
		CONTEXT_RESET_ACTION = getLocalizedMessage("CONTEXT_RESET_ACTION", props); //$NON-NLS-1$
		CONTEXT_RESET_MESSAGE = getLocalizedMessage("CONTEXT_RESET_MESSAGE", props); //$NON-NLS-1$
		DO_NOT_SHOW_CONTEXT_AGAIN = getLocalizedMessage("DO_NOT_SHOW_CONTEXT_AGAIN", props); //$NON-NLS-1$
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
		String text = data.getProperty(key, 
			"Warning: Missing message for " + key + " in: " + ContextResetAction_LS.class.getName() //$NON-NLS-1$ //$NON-NLS-2$
		);
		return text;
	}

}
