/*
 * Loads the display names of the number formats from properties files on the class path when the
 * class is initialized. Candidate resource names are built from the default locale, from general
 * to specific, and each file found is layered over the ones before it. Any name whose key is
 * missing falls back to a warning string.
 */
package com.belbelio.debugger.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class CNumberFormat_LS {
	static final String BINARY_NAME;
	static final String CHARACTER_NAME;
	static final String FLOAT_NAME;
	static final String HEXADECIMAL_NAME;
	static final String OCTAL_NAME;
	static final String SIGNED_NAME;
	static final String UNSIGNED_NAME;
	
	static
	{
		String language = Locale.getDefault().toString();		
		// Setup resource variants list in ascending order of precedence.
		List<String> variants = new ArrayList<String>(4);
		// For a locale of en_US the loop leaves [_en.properties, _en_US.properties], and the base
		// ".properties" is then put in front of both.
		do {
			variants.add(0, "_" + language + ".properties");
			int separator = language.lastIndexOf('_');
			if (separator == -1)
				break;
			language = language.substring(0, separator);
		} while (true);
		variants.add(0, ".properties");
		
		String baseName = CNumberFormat_LS.class.getName().replace('.', '/');
		ClassLoader loader = CNumberFormat_LS.class.getClassLoader();
		Properties properties = null;
		for (String variant : variants) {
			String resourceName = baseName + variant;
			InputStream is = loader != null ? 
					loader.getResourceAsStream(resourceName) : 
						ClassLoader.getSystemResourceAsStream(resourceName);
			if (is != null) {
				try {
					// Chaining the earlier Properties as defaults lets keys from more specific
					// files win while earlier files still answer for missing keys.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + resourceName);
				} finally {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}
		}
		// Keeps lookups working when no resource file was found.
		if (properties == null) properties = new Properties();
		
		BINARY_NAME = getLocalizedMessage("BINARY_NAME", properties);
		CHARACTER_NAME = getLocalizedMessage("CHARACTER_NAME", properties);
		FLOAT_NAME = getLocalizedMessage("FLOAT_NAME", properties);
		HEXADECIMAL_NAME = getLocalizedMessage("HEXADECIMAL_NAME", properties);
		OCTAL_NAME = getLocalizedMessage("OCTAL_NAME", properties);
		SIGNED_NAME = getLocalizedMessage("SIGNED_NAME", properties);
		UNSIGNED_NAME = getLocalizedMessage("UNSIGNED_NAME", properties);
	}
	
	private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + CNumberFormat_LS.class.getName());
	}

}
