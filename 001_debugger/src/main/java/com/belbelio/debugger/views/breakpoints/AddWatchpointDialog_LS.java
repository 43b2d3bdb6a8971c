/*
 * Loads the watchpoint dialog's strings from properties resources beside this class when the class
 * loads, then exposes them as constants. The base file sits under progressively more specific
 * locale files. A key absent from every file yields a warning text naming the key, never null.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/** Provides localized messages from properties file */
class AddWatchpointDialog_LS {
	
	static final String ACCESS_TYPE;
	static final String ADDRESS;
	static final String DIALOG_TITLE;
	static final String EXPRESSION;
	static final String VARIABLE;
	
	static {
		String varName = Locale.getDefault().toString();
		java.util.List<String> variants = new ArrayList<String>(4);
		while (true) {
			// Builds the list from least to most specific; e.g. locale en_US yields ".properties",
			// "_en.properties", "_en_US.properties".
			variants.add(0, "_" + varName + ".properties");
			
			int i = varName.lastIndexOf('_');
			if (i != -1) {
				varName = varName.substring(0, i);
			} else {
				variants.add(0, ".properties");
				break;
			}
		}
		
		String resName = AddWatchpointDialog_LS.class.getName().replace('.', '/');
		ClassLoader cl = AddWatchpointDialog_LS.class.getClassLoader();
		
		Properties props = null;
		for (String ext : variants) {
			String fqName = resName + ext;
			InputStream stream = cl != null ? cl.getResourceAsStream(fqName)
			                                : ClassLoader.getSystemResourceAsStream(fqName);
			
			if (stream != null) {
				try {
					// Each loaded file gets a new Properties whose defaults are the previous one,
					// so more specific locales override less specific ones and fall back to them.
					props = new Properties(props);
					props.load(stream);
				} catch (IOException e) {
					// A failed load is reported and skipped; earlier layers still serve as
					// fallback.
					System.err.println("Error: Unable to load resource bundle: " + fqName);
				} finally {
					try {
						stream.close();
					} catch (IOException e) { /* no-op */  }
				}
			}
		}
		
		// With no resource found, an empty set makes every lookup return the warning text.
		if (props == null) props = new Properties();
		
		ACCESS_TYPE = getLocalizedMessage("ACCESS_TYPE", props);
		ADDRESS     = getLocalizedMessage("ADDRESS", props);
		DIALOG_TITLE= getLocalizedMessage("DIALOG_TITLE", props);
		EXPRESSION  = getLocalizedMessage("EXPRESSION", props);
		VARIABLE    = getLocalizedMessage("VARIABLE", props);
	}
	
	private static final String 
	getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + AddWatchpointDialog_LS.class.getName());
	}
}
