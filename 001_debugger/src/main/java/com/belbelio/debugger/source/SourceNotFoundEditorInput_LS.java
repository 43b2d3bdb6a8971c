/*
 * Resolves the localized tooltip text once, while the class is initialized, from properties
 * resources stored beside this class and named after it. Candidate resource names run from the
 * plain bundle to the most specific locale, and each bundle loaded falls back to the ones loaded
 * before it.
 */
package com.belbelio.debugger.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class SourceNotFoundEditorInput_LS {
    
    private static final String getLocalizedMessage (String key, Properties resources) {
        return resources.getProperty(key, "Warning: Missing message for " + key + " in: " + SourceNotFoundEditorInput_LS.class.getName());
    }

    static final String TOOLTIP_TEXT;
    
    static {
        String locale = Locale.getDefault().toString();
        List<String> bundleNames = new ArrayList<String>(4);
        // Each pass inserts a suffix at the front and then trims the last underscore part, so for
        // a default locale of en_US the list becomes _en.properties then _en_US.properties, and
        // the plain .properties is then put ahead of both.
        while (true) {
            bundleNames.add(0, "_" + locale + ".properties");
            int sep = locale.lastIndexOf('_');
            if (sep == -1) {
                break;
            } else {
                locale = locale.substring(0, sep);
            }
        }
        bundleNames.add(0, ".properties");

        final String name = SourceNotFoundEditorInput_LS.class.getName().replace('.', '/');
        final ClassLoader loader = SourceNotFoundEditorInput_LS.class.getClassLoader();
        Properties properties = null;

        // More specific bundles are loaded later and fall back to the ones loaded before
        for (String bundleName : bundleNames) {
            bundleName = name + bundleName;
            final InputStream stream = loader != null ?
                loader.getResourceAsStream(bundleName) :
                ClassLoader.getSystemResourceAsStream(bundleName);
            if (stream != null) {
                try {
                    // Passing the previous set as defaults lets keys in this more specific bundle
                    // override earlier ones, while keys it lacks still resolve from the earlier
                    // bundles.
                    properties = new Properties(properties);
                    properties.load(stream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + bundleName);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // When no bundle is found, an empty set makes the lookup return the warning text in place
        // of a message.
        if (properties == null) {
            properties = new Properties();
        }

        TOOLTIP_TEXT = getLocalizedMessage("TOOLTIP_TEXT", properties);
    }
}
