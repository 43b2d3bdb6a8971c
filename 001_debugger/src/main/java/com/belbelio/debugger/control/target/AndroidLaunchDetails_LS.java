package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * An accessor class for externalized strings that contain key/value pairs.
 * Externalized strings should be stored in files named after this class: {@code AndroidLaunchDetails_LS.properties}.
 * <p>Note: Similar to the {@code ResourceBundle.getBundle} method, the static initializer of this class loads the 
 * externalized string file whose name best matches the default locale.</p>
 */
@SuppressWarnings("nls")
class AndroidLaunchDetails_LS {

    /**
     * Returns the message bundle for the specified key. 
     * Returns a default message warning the key was not found if the key does not exist in the message bundle.
     * @param key a message bundle key
     * @param properties a message bundle
     * @return a message, or a default message if the message could not be found
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // getProperty also searches the default chain, so values from less specific files are
        // found here.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + AndroidLaunchDetails_LS.class.getName());
    }
    
    static final String CONNECTING_TO_PROCESS_ON_TARGET;
    static final String FETCHING_DEBUG_INFORMATION_FROM_TARGET;
    static final String INSTALLING_PACKAGE;
    static final String STARTING_PROCESS_ON_TARGET;
    static final String UNSUPPORTED;
    static final String VALIDATING_PACKAGE;

    static {
        // Determine the property file locale-sensitive resource bundle name. 
        // (A similar algorithm is used by java.util.ResourceBundle.getBundle(String,Locale))
        String resourceBundleName = null;
        // Locale.toString gives names such as "en_GB" or "en_GB_WIN". Each pass of the loop drops
        // the last "_" segment until none is left.
        String localeName = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        while (true) {
            // Inserting at index 0 orders candidates from least to most specific. For "en_GB" the
            // list ends as ".properties", "_en.properties", "_en_GB.properties".
            candidates.add(0, "_" + localeName + ".properties");
            int i = localeName.lastIndexOf('_');
            if (i == -1) {
                candidates.add(0, ".properties");
                // Resource paths use '/', so the class name's dots become directory separators.
                resourceBundleName = AndroidLaunchDetails_LS.class.getName().replace('.', '/');
                break;
            } else {
                localeName = localeName.substring(0, i);
            }
        }

        // The following block of code is similar to what java.util.ResourceBundle does.
        // However, this loading code also handles resource bundle inheritance.  
        // Properties bundles form a family where more specific bundles inherit their 
        // values from less specific parent bundles (unlike java.util.ResourceBundle). 
        ClassLoader loader = AndroidLaunchDetails_LS.class.getClassLoader();
        Properties messages = null;
        for (String candidate : candidates) {
            String resourceBundle = resourceBundleName + candidate;
            // A null class loader means the bootstrap loader, so the system loader is asked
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
                    // Loading carries on with the next candidate after a read error.
                    System.err.println("Error: Unable to load resource bundle: " + resourceBundle);
                }
                finally {
                    try { stream.close(); } catch (IOException e) { }
                }
            }
        }
        
        // Provide defaults for all property values (if needed).
        if (messages == null) {
            // With no file found, every constant below gets the "Warning: Missing message" text
            // rather than null.
            messages = new Properties();
        }

        CONNECTING_TO_PROCESS_ON_TARGET = getLocalizedMessage("CONNECTING_TO_PROCESS_ON_TARGET", messages);
        FETCHING_DEBUG_INFORMATION_FROM_TARGET = getLocalizedMessage("FETCHING_DEBUG_INFORMATION_FROM_TARGET", messages);
        INSTALLING_PACKAGE = getLocalizedMessage("INSTALLING_PACKAGE", messages);
        STARTING_PROCESS_ON_TARGET = getLocalizedMessage("STARTING_PROCESS_ON_TARGET", messages);
        UNSUPPORTED = getLocalizedMessage("UNSUPPORTED", messages);
        VALIDATING_PACKAGE = getLocalizedMessage("VALIDATING_PACKAGE", messages);
    }

}
