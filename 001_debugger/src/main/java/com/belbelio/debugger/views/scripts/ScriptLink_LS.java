/*
 * Supplies the localized message strings for script links, loading them once from properties
 * resources when the class initializes. The static block turns the default locale into a list of
 * resource suffixes from general to specific. It loads each resource that exists on top of the one
 * before it. Every constant is then read through getLocalizedMessage, so a missing key yields a
 * warning text instead of null.
 */
package com.belbelio.debugger.views.scripts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ScriptLink_LS {
    static final String RUN_SCRIPT;
    static final String RUN_SCRIPT_FILE;
    static final String UNABLE_TO_PROCESS_ARGUMENTS;
    
    static {
        String localeName = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        do {
            // Each pass puts the current locale name first, so "en_US" gives "_en_US.properties"
            // and then "_en.properties" ahead of it.
            suffixList.add(0, "_" + localeName + ".properties");
            int index = localeName.lastIndexOf('_');
            if (index == -1) {
                suffixList.add(0, ".properties");
                Properties messages = null;
                final String name = ScriptLink_LS.class.getName().replace('.', '/');
                final ClassLoader loader = ScriptLink_LS.class.getClassLoader();
                for (String suffix : suffixList) {
                    final String bundleName = name + suffix;
                    InputStream stream = (loader != null) ? loader.getResourceAsStream(bundleName)
                        : ClassLoader.getSystemResourceAsStream(bundleName);
                    if (stream != null) {
                        try {
                            // Chaining the previous Properties as defaults lets the more specific
                            // file, loaded later, override keys, while keys it lacks fall back to
                            // the base file.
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
                // When no resource was found at all, an empty set is used, so every constant gets
                // the warning text.
                if (messages == null) {
                    messages = new Properties();
                }
                RUN_SCRIPT = getLocalizedMessage("RUN_SCRIPT", messages);
                RUN_SCRIPT_FILE = getLocalizedMessage("RUN_SCRIPT_FILE", messages);
                UNABLE_TO_PROCESS_ARGUMENTS = getLocalizedMessage("UNABLE_TO_PROCESS_ARGUMENTS", messages);
                break;
            }
            localeName = localeName.substring(0, index);
        } while (true);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ScriptLink_LS.class.getName());
    }
}
