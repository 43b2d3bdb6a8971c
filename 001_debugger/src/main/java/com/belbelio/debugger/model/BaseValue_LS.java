/*
 * Resolves the localized NO_FUNCTION_AT_ADDRESS text once, at class load, from properties
 * resources named after this class. Resources are read from least to most locale-specific. Each
 * new Properties object takes the previous one as its defaults, so more specific files override
 * general ones.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BaseValue_LS {

static final String NO_FUNCTION_AT_ADDRESS;

static {
	String nl = Locale.getDefault().toString();
	ArrayList<String> nls = new ArrayList<String>(4);
	// For the locale "en_US" this loop yields "_en.properties" then "_en_US.properties". The base
	// ".properties" is then put first.
	while (true) {
		nls.add(0, "_" + nl + ".properties");

		int i = nl.lastIndexOf('_');
		if (i == -1) {
			break;
		}

		nl = nl.substring(0, i);
	}

	nls.add(0, ".properties");


	String resourceBundleBase = BaseValue_LS.class.getName().replace('.', '/');

	ClassLoader classLoader = BaseValue_LS.class.getClassLoader();
	Properties prs = null;
	for (String resourceBundle : nls) {


		String localeSpecificBundle = resourceBundleBase + resourceBundle;

		InputStream is = (classLoader != null) ? classLoader
				.getResourceAsStream(localeSpecificBundle) : ClassLoader
						.getSystemResourceAsStream(localeSpecificBundle);
		if (is != null) {

			try {
				// Chaining the previous set as defaults keeps keys that only the less specific
				// files define.
				prs = new Properties(prs);
				prs.load(is);
			} catch (IOException e) {
				System.err.println("Error: Unable to load resource bundle: "
						+ localeSpecificBundle);
			}
			finally {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	if (prs == null) {
		prs = new Properties();
	}	
	NO_FUNCTION_AT_ADDRESS = getLocalizedMessage("NO_FUNCTION_AT_ADDRESS", prs);
}

private static final String getLocalizedMessage(String sKey, Properties bundle) {
	// A missing key yields a warning string instead of null.
	return bundle.getProperty(sKey, "Warning: Missing message for " + sKey + " in: " + BaseValue_LS.class.getName());
}
}
