/*
 * Resolves the view's localized name once, when the class initializes, from a chain of properties
 * resources beside the class. The default locale name is trimmed at each underscore to list the
 * candidates. Those found are loaded from least to most specific with earlier ones as defaults,
 * and a missing key yields a warning string naming the key.
 */
package com.belbelio.debugger.views.semihostingConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SemihostingConsoleView_LS {
    static final String NAME;
    
    static {
        String localeName = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        do {
            // Inserting at index 0 keeps the shortest locale name at the front; with "de_AT" the
            // list ends as ".properties", "_de.properties", "_de_AT.properties".
            suffixList.add(0, "_" + localeName + ".properties");
            int index = localeName.lastIndexOf('_');
            if (index == -1) {
                suffixList.add(0, ".properties");
                Properties messages = null;
                final String name = SemihostingConsoleView_LS.class.getName().replace('.', '/');
                final ClassLoader loader = SemihostingConsoleView_LS.class.getClassLoader();
                for (String suffix : suffixList) {
                    final String bundleName = name + suffix;
                    // Classes loaded by the bootstrap loader report a null loader, hence the
                    // system-resource fallback.
                    InputStream stream = (loader != null) ? loader.getResourceAsStream(bundleName)
                        : ClassLoader.getSystemResourceAsStream(bundleName);
                    if (stream != null) {
                        try {
                            messages = new Properties(messages);
                            messages.load(stream);
                        } catch (IOException e) {
                            System.err.println("Error: Unable to load resource bundle: " + bundleName);
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                // don't care
                            }
                        }
                    }
                }
                if (messages == null) {
                    messages = new Properties();
                }
                NAME = getLocalizedMessage("NAME", messages);
                break;
            }
            // Drops the last underscore segment and tries again; the loop ends only through the
            // break above.
            localeName = localeName.substring(0, index);
        } while (true);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + SemihostingConsoleView_LS.class.getName());
    }
}
