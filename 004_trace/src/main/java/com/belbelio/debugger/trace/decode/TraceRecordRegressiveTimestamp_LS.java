/*
 * Holds the two strings for regressive timestamp records, resolved once during class
 * initialization from a chain of properties resources. The default locale is shortened one '_'
 * part at a time to name the candidate files. These are loaded from general to specific, each one
 * wrapping the previously loaded set.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordRegressiveTimestamp
//
class TraceRecordRegressiveTimestamp_LS {
    static final String RECORD_TYPE_TITLE;
    static final String TIMESTAMP;
    static {
        String locale = Locale.getDefault().toString();
        // Capacity 4 fits the base name plus language, country and variant suffixes; a longer
        // locale just grows the list.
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
        String className = TraceRecordRegressiveTimestamp_LS.class.getName().replace('.', '/');
        // A null loader means the class came from the bootstrap loader, which is handled below by
        // asking the system loader.
        ClassLoader loader = TraceRecordRegressiveTimestamp_LS.class.getClassLoader();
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
                        props = new Properties(props);
                        // If reading fails, an error line is printed and the new layer still wraps
                        // the earlier ones, so their values stay reachable.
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

        if (props == null) {
            props = new Properties();
        }

        // Load the properties.
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
        // TIMESTAMP is joined with a space and the numeric timestamp when a regressive timestamp
        // record is built.
        TIMESTAMP = getLocalizedMessage("TIMESTAMP", props);
    }

    /**
     * The default argument to getProperty applies only after every layer in the chain misses the
     * key.
     */
    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordRegressiveTimestamp_LS.class.getName());
        return value;
    }
}
