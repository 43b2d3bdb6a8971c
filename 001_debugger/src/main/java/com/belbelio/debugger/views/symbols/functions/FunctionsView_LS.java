/*
 * Loads the functions view's default message and name once at class initialization from properties
 * files beside the class. Locale-specific files are layered over the base file, and any key that
 * is still missing resolves to a warning string.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localization Strings, package scope
 */
class FunctionsView_LS {

    static final String DEFAULT_MSG;
    
    static final String NAME;
    
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FunctionsView_LS.class.getName());
    }
    static {
        // Initialize resource bundle.
        String bundleName = FunctionsView_LS.class.getName();
        // Trimming at each last underscore lists the candidate suffixes; for fr_CA the final
        // order, after the base entry is prepended, is .properties, _fr.properties,
        // _fr_CA.properties, so later entries are more specific.
        String nl = Locale.getDefault().toString();
        ArrayList<String> resourceBundles = new ArrayList<String>(4);
        for (;;) {
            resourceBundles.add(0, "_" + nl + ".properties");
            int lastUnderscore = nl.lastIndexOf('_');
            if (lastUnderscore == -1)
                break;
            nl = nl.substring(0, lastUnderscore);
        }
        resourceBundles.add(0, ".properties");
        String resourceBundleName = bundleName.replace('.', '/');
        ClassLoader classLoader = FunctionsView_LS.class.getClassLoader();
        Properties properties = null;
        for (Iterator<String> iterator = resourceBundles.iterator(); iterator.hasNext();) {
            String resourcePath = resourceBundleName + iterator.next();
            InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(resourcePath) : ClassLoader.getSystemResourceAsStream(resourcePath);
            if (inputStream != null) {
                try {
                    // Chaining the previous Properties as defaults lets a specific file override
                    // only the keys it defines.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException exception) {
                    // A failed read is reported and the loop goes on to the remaining files; the
                    // stream is closed either way.
                    System.err.println("Error: Unable to load resource bundle: " + resourcePath);
                }
                finally {
                    try {
                        inputStream.close();
                    }
                    catch (IOException exception) {
                    }
                }
            }
        }
        if (properties == null)
            properties = new Properties();
        DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", properties);
        NAME = getLocalizedMessage("NAME", properties);
    }

}
