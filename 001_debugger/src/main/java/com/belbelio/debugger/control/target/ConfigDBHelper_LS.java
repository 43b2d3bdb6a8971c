package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * An accessor class for externalized strings that contain key/value pairs.
 * Externalized strings should be stored in files named after this class: {@code ConfigDBHelper_LS.properties}.
 * <p>Note: Similar to the {@code ResourceBundle.getBundle} method, the static initializer of this class loads the 
 * externalized string file whose name best matches the default locale.</p>
 */
@SuppressWarnings("nls")
class ConfigDBHelper_LS {

    /**
     * Returns the message bundle for the specified key. 
     * Returns a default message warning the key was not found if the key does not exist in the message bundle.
     * @param key a message bundle key
     * @param properties a message bundle
     * @return a message, or a default message if the message could not be found
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ConfigDBHelper_LS.class.getName());
    }
    
    static final String UNABLE_TO_CONNECT_TO_CDB;
    static final String UNABLE_TO_FIND_DEBUG_ACTIVITY_IN_CDB;
    static final String UNABLE_TO_READ_CONFIG_KEYS;

    static {
        // Determine the property file locale-sensitive resource bundle name. 
        // (A similar algorithm is used by java.util.ResourceBundle.getBundle(String,Locale))
        String resourceBundleName = null;
        // The default locale's name, for example "en_GB", is shortened one "_" segment per pass.
        String localeName = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        while (true) {
            // Prepending keeps the list ordered from general to specific. For "en_GB" the result
            // is ".properties", "_en.properties", "_en_GB.properties".
            candidates.add(0, "_" + localeName + ".properties");
            int i = localeName.lastIndexOf('_');
            if (i == -1) {
                candidates.add(0, ".properties");
                // The resource path is the class name with '/' in place of '.'.
                resourceBundleName = ConfigDBHelper_LS.class.getName().replace('.', '/');
                break;
            } else {
                localeName = localeName.substring(0, i);
            }
        }

        // The following block of code is similar to what java.util.ResourceBundle does.
        // However, this loading code also handles resource bundle inheritance.  
        // Properties bundles form a family where more specific bundles inherit their 
        // values from less specific parent bundles (unlike java.util.ResourceBundle). 
        ClassLoader loader = ConfigDBHelper_LS.class.getClassLoader();
        Properties messages = null;
        for (String candidate : candidates) {
            String resourceBundle = resourceBundleName + candidate;
            // With no class loader (bootstrap), the system loader is asked instead.
            InputStream stream = 
                (loader != null) 
                    ? loader.getResourceAsStream(resourceBundle) 
                    : ClassLoader.getSystemResourceAsStream(resourceBundle);

            if (stream != null) {
                try {
                    // Construct a properties list that inherits it's values from "messages".
                    messages = new Properties(messages);
                    messages.load(stream);
                }
                catch (IOException e) {
                    // A read error is reported, and the remaining candidates are still tried.
                    System.err.println("Error: Unable to load resource bundle: " + resourceBundle);
                }
                finally {
                    try { stream.close(); } catch (IOException e) { }
                }
            }
        }
        
        // Provide defaults for all property values (if needed).
        if (messages == null) {
            // An empty set makes each message below the missing-message warning, so none is null.
            messages = new Properties();
        }

        UNABLE_TO_CONNECT_TO_CDB = getLocalizedMessage("UNABLE_TO_CONNECT_TO_CDB", messages);
        UNABLE_TO_FIND_DEBUG_ACTIVITY_IN_CDB = getLocalizedMessage("UNABLE_TO_FIND_DEBUG_ACTIVITY_IN_CDB", messages);
        UNABLE_TO_READ_CONFIG_KEYS = getLocalizedMessage("UNABLE_TO_READ_CONFIG_KEYS", messages);
    }

}
