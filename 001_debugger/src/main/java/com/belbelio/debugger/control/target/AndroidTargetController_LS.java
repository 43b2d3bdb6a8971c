package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * An accessor class for externalized strings that contain key/value pairs.
 * Externalized strings should be stored in files named after this class: {@code AndroidTargetController_LS.properties}.
 * <p>Note: Similar to the {@code ResourceBundle.getBundle} method, the static initializer of this class loads the 
 * externalized string file whose name best matches the default locale.</p>
 */
@SuppressWarnings("nls")
class AndroidTargetController_LS {

    /**
     * Returns the message bundle for the specified key. 
     * Returns a default message warning the key was not found if the key does not exist in the message bundle.
     * @param key a message bundle key
     * @param properties a message bundle
     * @return a message, or a default message if the message could not be found
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + AndroidTargetController_LS.class.getName());
    }
    
    static final String SETTING_UP_TARGET;

    static {
        // Determine the property file locale-sensitive resource bundle name. 
        // (A similar algorithm is used by java.util.ResourceBundle.getBundle(String,Locale))
        String resourceBundleName = null;
        String localeName = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        while (true) {
            candidates.add(0, "_" + localeName + ".properties");
            int i = localeName.lastIndexOf('_');
            if (i == -1) {
                // The base file goes first, so the candidates are tried from most general to most
                // specific.
                candidates.add(0, ".properties");
                // Converts the class name into a resource path by replacing dots with '/'.
                resourceBundleName = AndroidTargetController_LS.class.getName().replace('.', '/');
                break;
            } else {
                localeName = localeName.substring(0, i);
            }
        }

        // The following block of code is similar to what java.util.ResourceBundle does.
        // However, this loading code also handles resource bundle inheritance.  
        // Properties bundles form a family where more specific bundles inherit their 
        // values from less specific parent bundles (unlike java.util.ResourceBundle). 
        ClassLoader loader = AndroidTargetController_LS.class.getClassLoader();
        Properties messages = null;
        for (String candidate : candidates) {
            String resourceBundle = resourceBundleName + candidate;
            // A null class loader is the bootstrap loader, so the system loader is used for lookup
            // instead.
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
                    System.err.println("Error: Unable to load resource bundle: " + resourceBundle);
                }
                finally {
                    try { stream.close(); } catch (IOException e) { }
                }
            }
        }
        
        // Provide defaults for all property values (if needed).
        if (messages == null) {
            // If no file was found, SETTING_UP_TARGET still gets the missing-message warning text
            // and never null.
            messages = new Properties();
        }

        SETTING_UP_TARGET = getLocalizedMessage("SETTING_UP_TARGET", messages);
    }

}
