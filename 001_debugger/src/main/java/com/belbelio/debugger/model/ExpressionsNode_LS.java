package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Externalized String text class for use with class ExpressionsNode.java
 */
class ExpressionsNode_LS {
	static final String ENTER_NEW_EXPRESSION_HERE;
	static final String EXPRESSIONS;
	static final String REGISTER_GROUP_DOES_NOT_EXIST_ON_TARGET;
	static final String UNABLE_TO_EVALUATE_EXPRESSION;
	
	static {  // static initializer block to initialize the static fields defined above
		// For a default locale of "en_GB" this gives [".properties", "_en.properties",
		// "_en_GB.properties"], from least to most specific.
		String language = Locale.getDefault().toString();		
		ArrayList<String> bundleNameToTry = new ArrayList<String>(4);
		while (true) { // this loop generates the list of names to try to load in order of priority
			bundleNameToTry.add(0, "_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int position = language.lastIndexOf('_'); // $NON-NLS-1$
			if (position == -1) { // we have exhausted available options, terminate
				bundleNameToTry.add(0, ".properties"); //$NON-NLS-1$
				break;
			} else {
				language = language.substring(0, position);
			}
		}
		
		// attempt to load bundles
		String rootResourceName = ExpressionsNode_LS.class.getName().replace('.', '/');
		ClassLoader loader = ExpressionsNode_LS.class.getClassLoader();
		Properties values = null; // return parameter
		for (String bundleName : bundleNameToTry) { // iterate in forward direction overwriting defaults values
			// load properties over the top of each other, note that bundleNameToTry
			// is ordered from less specific bundle to more specific bundle!
			String resourceName = rootResourceName + bundleName;
			InputStream propertiesStream = loader != null ? loader
					.getResourceAsStream(resourceName)
					: ClassLoader.getSystemResourceAsStream(resourceName);
			if (propertiesStream != null) {
				try {
					// Each bundle wraps the previous one as its defaults. More specific keys win,
					// and missing keys fall back to less specific bundles.
					values = new Properties(values);
					values.load(propertiesStream);
				} catch (IOException exception) {
					// this really is not expected
					System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
				} finally {
					// Closed even when load fails, so a bad bundle does not leak its stream.
					try {
						propertiesStream.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		
		// could not find any bundle - instantiate an empty object
		if (values == null) {
			// With no bundle at all, every message below becomes the missing-message warning text.
			values = new Properties();
		}	
		
		ENTER_NEW_EXPRESSION_HERE = getLocalizedMessage("ENTER_NEW_EXPRESSION_HERE", values); //$NON-NLS-1$
		EXPRESSIONS = getLocalizedMessage("EXPRESSIONS", values); //$NON-NLS-1$
		REGISTER_GROUP_DOES_NOT_EXIST_ON_TARGET = getLocalizedMessage("REGISTER_GROUP_DOES_NOT_EXIST_ON_TARGET", values); //$NON-NLS-1$
		UNABLE_TO_EVALUATE_EXPRESSION = getLocalizedMessage("UNABLE_TO_EVALUATE_EXPRESSION", values); //$NON-NLS-1$
		
	}
	
	private static final String getLocalizedMessage(String key, Properties properties) {
		// Never returns null. A missing key yields a warning naming the key and this class.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExpressionsNode_LS.class
				.getName()); //$NON-NLS-1$
	}
	
}
