/*
 * Loads the display strings for data trace records once, at class initialization, from properties
 * resources named after this class. Resources for the default locale are loaded from the most
 * general to the most specific and chained, so each more specific layer overrides the ones before
 * it. Every constant is then read from that chain and falls back to a warning text when no layer
 * has its key.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordDataTrace
//
class TraceRecordDataTrace_LS {
    static final String DATA_ADDRESS;
    static final String DATA_SYNC_MARKER;
    static final String DATA_VALUE;
    static final String NOT_TRACED;
    static final String RECORD_TYPE_TITLE;
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> paths = new ArrayList<String>(4);
        String path = null;

        // Trims one '_' section per pass and inserts each suffix at the front, so for en_US the
        // list becomes _en.properties then _en_US.properties.
        do {
            // Add file name with this specific locale.
            path = "_" + locale + ".properties";
            paths.add(0, path);

            // Remove last extension.
            int index = locale.lastIndexOf('_');
            if (index == -1) {
                break;
            }
            locale = locale.substring(0, index);

        } while (true);

        // Add default name.
        paths.add(0, ".properties");

        // Get class file name
        String className = TraceRecordDataTrace_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceRecordDataTrace_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : paths) {
            String fileName = className + extension;
            InputStream in = null;
            try {
                // A class loaded by the bootstrap loader has a null loader, so the system loader
                // is asked instead.
                if (loader != null) {
                    in = loader.getResourceAsStream(fileName);
                }
                else {
                    in = ClassLoader.getSystemResourceAsStream(fileName);
                }

                // Load the contents of the file.
                if (in != null) {
                    try {
                        // Each loaded layer takes the previous one as its defaults, so a key
                        // missing here is looked up in the less specific files.
                        props = new Properties(props);
                        props.load(in);
                    }
                    catch (IOException ex) {
                        // Unexpected error...
                        System.err.println("Error: Unable to load resource bundle: " + fileName);
                    }
                }
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException ignore) {
                        // Failed to close file...
                    }
                }
            }
        }

        // No resource was found, so an empty set makes every constant below take its warning text.
        if (props == null) {
            props = new Properties();
        }

        // Load the properties.
        DATA_ADDRESS = getLocalizedMessage("DATA_ADDRESS", props);
        DATA_SYNC_MARKER = getLocalizedMessage("DATA_SYNC_MARKER", props);
        DATA_VALUE = getLocalizedMessage("DATA_VALUE", props);
        NOT_TRACED = getLocalizedMessage("NOT_TRACED", props);
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
    }

    /**
     * Returns the value from the chain, or a warning naming the key and this class when no layer
     * defines it.
     */
    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordDataTrace_LS.class.getName());
        return value;
    }
}
