/*
 * Loads the single message shown when semihosting is unavailable, read once at class
 * initialization from locale-specific properties resources. Candidates run from the base file to
 * the full locale name. Each is loaded over the previous one so the most specific value wins, and
 * the lookup helper substitutes a warning when the key is absent.
 */
package com.belbelio.debugger.views.semihostingConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SemihostingConsolePage_LS {
    static final String NO_SEMIHOSTING;
    
    static {
        String localeName = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        do {
            // For a locale such as "fr_CA", the loop collects "_fr_CA.properties" and
            // "_fr.properties", and then the base ".properties" goes first.
            suffixList.add(0, "_" + localeName + ".properties");
            int index = localeName.lastIndexOf('_');
            if (index == -1) {
                suffixList.add(0, ".properties");
                Properties messages = null;
                final String name = SemihostingConsolePage_LS.class.getName().replace('.', '/');
                final ClassLoader loader = SemihostingConsolePage_LS.class.getClassLoader();
                for (String suffix : suffixList) {
                    final String bundleName = name + suffix;
                    InputStream stream = (loader != null) ? loader.getResourceAsStream(bundleName)
                        : ClassLoader.getSystemResourceAsStream(bundleName);
                    if (stream != null) {
                        try {
                            // Wrapping the earlier set as defaults keeps its keys as fallbacks for
                            // the newer file.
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
                // With no resource loaded, an empty set makes NO_SEMIHOSTING the warning text.
                if (messages == null) {
                    messages = new Properties();
                }
                NO_SEMIHOSTING = getLocalizedMessage("NO_SEMIHOSTING", messages);
                break;
            }
            localeName = localeName.substring(0, index);
        } while (true);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + SemihostingConsolePage_LS.class.getName());
    }
}
