package com.belbelio.debugger.logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * AbstractDebugLogger_LS - Loads localised strings.
 */
class AbstractDebugLogger_LS {

    // Can't Write To File
    // %1 - File Name
    static final String CANT_WRITE;

    /*
     * Load the localised resources
     */
    static {
        // Builds file suffixes from least to most specific by inserting at index 0. For en_GB this
        // gives ".properties", "_en.properties", "_en_GB.properties".
        String __locale = Locale.getDefault().toString();
        ArrayList<String> __resourceNames = new ArrayList<String>(4);
        for (;;) {
            __resourceNames.add(0, "_" + __locale + ".properties");
            int __offset = __locale.lastIndexOf('_');
            if (__offset == -1) break;
            __locale = __locale.substring(0, __offset);
        }
        // Add one last attempt with no localised parts
        __resourceNames.add(0, ".properties");
        // Create the name of the resource
        String __prefix = AbstractDebugLogger_LS.class.getName().replace('.', '/');
        // Loop through the resource names to search with
        ClassLoader __loader = AbstractDebugLogger_LS.class.getClassLoader();
        // Each resource found becomes a new Properties whose defaults are the previous one. More
        // specific locales therefore override general ones, and missing keys fall back.
        Properties __props = null;
        for (Iterator<String> __i = __resourceNames.iterator(); __i.hasNext(); ) {
            // Get the next resource name
            String __bits = __i.next();
            String __resource = __prefix + __bits;
            // Attempt to read the properties
            InputStream __stream;
            // A null class loader means the bootstrap loader, so the system loader is asked
            // instead.
            if (__loader != null) {
                __stream = __loader.getResourceAsStream(__resource);
            } else {
                __stream = ClassLoader.getSystemResourceAsStream(__resource);
            }
            if (__stream != null) {
                try {
                    __props = new Properties(__props);
                    __props.load(__stream);
                } catch (IOException __noProblem) {
                    System.err.println("Error: Unable to load resource bundle: " + __resource);
                } finally {
                    try {
                        __stream.close();
                    } catch (IOException __noProblem) {
                    }
                }
            }
        }
        // Create the properties if needed
        if (__props == null) {
            // With no resource found, every lookup yields the warning text.
            __props = new Properties();
        }
        // Load the value
        CANT_WRITE = getLocalizedMessage("CANT_WRITE", __props);
    }

    /**
     * Looks up a message, falling back to a warning text when it is missing.
     */
    private static final String getLocalizedMessage(String aKey, Properties aProperties) {
        // Never returns null, because a missing key gives a warning string naming the key.
        return aProperties.getProperty(aKey, "Warning: Missing message for "+aKey+" in: "+AbstractDebugLogger_LS.class.getName());
    }
}
