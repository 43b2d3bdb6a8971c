/*
 * Loads the localized progress messages for FilterModel once, when the class is initialized, from
 * properties files beside the class. Files from the base one to the most specific locale are
 * layered so specific keys win, and a missing key yields a warning string.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Provides locale specific messages.
 */
class FilterModel_LS {

    static final String LOADING_FILTERS;
	static final String SCANNING_IMAGE;

    static {
        String localeName = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Example: locale en_US inserts "_en_US.properties", then "_en.properties" before it;
        // ".properties" goes first, giving base, en, en_US.
        while (true) { /* construct fall-back list */
            variants.add(0, new StringBuilder("_").append(localeName).append(".properties").toString());//$NON-NLS-1$//$NON-NLS-2$
            int lastSeparator = localeName.lastIndexOf('_');
            if (lastSeparator == -1) {
                break;
            }
            localeName = localeName.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");//$NON-NLS-1$

        String root = FilterModel_LS.class.getName().replace('.', '/');

        ClassLoader loader = FilterModel_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : variants) {
            String variant = new StringBuilder(root).append(extension).toString();
            // A null class loader means the bootstrap loader, so the system loader is asked
            // instead.
            InputStream input = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
            if (input != null) {
                try {
                    // The properties loaded so far become defaults of the new set, so each later,
                    // more specific file overrides them.
                    props = new Properties(props);
                    props.load(input);
                }
                catch (IOException e) {
                    System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(variant).toString());//$NON-NLS-1$
                }
                finally {
                    try {
                        input.close();
                    }
                    catch (IOException e) {
                        // ignore failure
                    }
                }
            }
        }

        // With no file found, every message becomes the warning text.
        if (props == null) {
            props = new Properties();
        }
        LOADING_FILTERS = getLocalizedMessage("LOADING_FILTERS", props);//$NON-NLS-1$
        SCANNING_IMAGE = getLocalizedMessage("SCANNING_IMAGE", props);//$NON-NLS-1$
    }

	private static final String getLocalizedMessage(String key, Properties properties) {
		// Never returns null: a missing key gives a warning naming the key and this class.
		return properties.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ")//$NON-NLS-1$//$NON-NLS-2$
			.append(FilterModel_LS.class.getName()).toString());
	}
}
