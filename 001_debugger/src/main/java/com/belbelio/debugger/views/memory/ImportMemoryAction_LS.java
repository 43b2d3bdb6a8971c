/*
 * Loads the localized TITLE string once, in the static initializer, from properties resources
 * stored beside this class on the class path. Candidate files run from the base file to the most
 * locale-specific one. Each file found is layered over those loaded before it, so a key in a more
 * specific file wins.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * ImportMemoryAction_LS - Class used to retrieve NLS enabled strings.
 */
class ImportMemoryAction_LS {
    static final String TITLE;

    static {
        // Base resource path is the class name with dots turned into slashes, so the files are
        // looked up next to the class itself.
        final String resourceName = ImportMemoryAction_LS.class.getName().replace('.', '/');
        final String extension = ".properties";
        List<String> bundleResourceNames = new ArrayList<String>(4);
        String language = Locale.getDefault().toString();
        final ClassLoader loader = ImportMemoryAction_LS.class.getClassLoader();
        Properties properties;
        // Builds suffixes from most to least specific, inserting each at the front. For locale
        // en_US this yields _en.properties then _en_US.properties, and the base .properties is
        // placed ahead of both just below.
        do {
            bundleResourceNames.add(0, "_" + language + extension);
            int lastSeparator = language.lastIndexOf('_');
            if (lastSeparator != -1) {
                language = language.substring(0, lastSeparator);
            } else {
                break;
            }
        } while (true);

        bundleResourceNames.add(0, extension);
        properties = null;
        for (String suffix : bundleResourceNames) {
            String resource = resourceName + suffix;
            InputStream in = (loader != null) ? loader.getResourceAsStream(resource) :
                ClassLoader.getSystemResourceAsStream(resource);
            if (in != null) {
                try {
                    // The previously loaded table becomes the defaults of the new one, so lookups
                    // fall back to less specific files.
                    properties = new Properties(properties);
                    properties.load(in);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // With no resource found, an empty table makes every lookup return the warning fallback.
        if (properties == null) {
            properties = new Properties();
        }

        TITLE = getLocalizedMessage("TITLE", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
       return properties.getProperty(key, "Warning: Missing message for " + key + " in: " +
                                                 ImportMemoryAction_LS.class.getName());
    }
}
