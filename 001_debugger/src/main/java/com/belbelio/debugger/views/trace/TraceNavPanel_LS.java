/*
 * Loads this class's localized message strings once, in its static initializer, from properties
 * resources stored beside the class and chosen by the default locale; each string is then read
 * through a static final field, with a warning text in place of any key that is absent.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class is used to retrieve localized messages.
 */
class TraceNavPanel_LS {
    
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> bundles = new ArrayList<String>(4);
        while (true) {
 
            // Inserting at index 0 keeps the list ordered from least to most specific, e.g. for
            // "fr_CA" it ends as .properties, _fr.properties, _fr_CA.properties.
            bundles.add(0, "_" + locale + ".properties");
            // Strip off the last element and try again
            int ix = locale.lastIndexOf('_');
            if (ix == -1) {
                bundles.add(0, ".properties");
                break;
            }
            locale = locale.substring(0, ix);
        }
        String baseName = TraceNavPanel_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceNavPanel_LS.class.getClassLoader();
        Properties localizedMessages = null;
        // Build an inheritance hierarchy of properties files for language localization
        for (String bundle : bundles) {
            String resource = baseName + bundle;
            InputStream input = null;
            if (loader != null) {
                input = loader.getResourceAsStream(resource);
            } else {
                input = ClassLoader.getSystemResourceAsStream(resource);
            }
            if (input != null) {
                try {
                    // Each file found wraps the previously loaded layer as its defaults, so
                    // lookups hit the most specific locale first and fall through to less specific
                    // ones.
                    localizedMessages = new Properties(localizedMessages);
                    localizedMessages.load(input);
                } catch (IOException execption) {
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } 
        }
        if (localizedMessages == null) {
            // No bundle was found; fall back to empty messages
            localizedMessages = new Properties();
        }
        
        FOCUS_HERE = getLocalizedMessage("FOCUS_HERE", localizedMessages);
        UNFOCUS = getLocalizedMessage("UNFOCUS", localizedMessages);
    }
    
    /**
     * Searches the whole defaults chain; a missing key gives a visible warning string rather than
     * null, so the fields are never null.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        Object message = properties.getProperty(key);
        if (message != null) {
            return (String) message;
        }
        return "Warning: Missing message for " + key + " in: " + TraceNavPanel_LS.class.getName();
    }

    static final String FOCUS_HERE;
    static final String UNFOCUS;
}
