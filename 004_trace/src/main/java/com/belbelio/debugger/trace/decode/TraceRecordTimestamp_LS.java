/*
 * Loads the two timestamp record strings once, when the class is initialized, from locale-specific
 * properties resources that share this class's path. A generic file and one file per locale form
 * are tried in order from general to specific. Each one found becomes a layer over those already
 * loaded.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordTimestamp
//
class TraceRecordTimestamp_LS {
    static final String RECORD_TYPE_TITLE;
    static final String TIMESTAMP;
    static {
        // For fr_CA the candidates end up as .properties, _fr.properties and _fr_CA.properties,
        // read in that order.
        String locale = Locale.getDefault().toString();
        ArrayList<String> paths = new ArrayList<String>(4);
        String path = null;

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
        String className = TraceRecordTimestamp_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceRecordTimestamp_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : paths) {
            String fileName = className + extension;
            InputStream in = null;
            try {
                if (loader != null) {
                    in = loader.getResourceAsStream(fileName);
                }
                else {
                    in = ClassLoader.getSystemResourceAsStream(fileName);
                }

                // Load the contents of the file.
                if (in != null) {
                    try {
                        // The previous layer becomes the defaults of a new set, so values from an
                        // earlier file are kept unless this file redefines them.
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
                // Runs whether loading succeeded or threw, so each opened stream is closed before
                // the next file is tried.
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

        if (props == null) {
            props = new Properties();
        }

        // Load the properties.
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
        // Both lookups go through the same chain, so the two constants can come from different
        // files.
        TIMESTAMP = getLocalizedMessage("TIMESTAMP", props);
    }

    /**
     * Missing keys produce a warning naming the key and this class.
     */
    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordTimestamp_LS.class.getName());
        return value;
    }
}
