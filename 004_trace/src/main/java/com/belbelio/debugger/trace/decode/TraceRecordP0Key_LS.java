/*
 * Supplies the three strings used for P0Key records, loaded once at class initialization from
 * properties resources that carry this class's path as their name. Locale suffixes are derived
 * from the default locale. The files found are stacked so that the most specific value wins, while
 * missing keys fall through to more general files.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordP0Key
//
class TraceRecordP0Key_LS {
    static final String CANCELED;
    static final String P0KEY_TEXT;
    static final String RECORD_TYPE_TITLE;
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> paths = new ArrayList<String>(4);
        String path = null;

        do {
            // Add file name with this specific locale.
            path = "_" + locale + ".properties";
            paths.add(0, path);

            // Remove last extension.
            int index = locale.lastIndexOf('_');
            // A locale part with no '_' left ends the trimming; the bare language form has already
            // been added by then.
            if (index == -1) {
                break;
            }
            locale = locale.substring(0, index);

        } while (true);

        // Add default name.
        paths.add(0, ".properties");

        // Get class file name
        String className = TraceRecordP0Key_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceRecordP0Key_LS.class.getClassLoader();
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
                        // Wrapping the previous layer means the last file read, the most specific
                        // one, is searched first.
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

        // Left null only when none of the resources exists.
        if (props == null) {
            props = new Properties();
        }

        // Load the properties.
        CANCELED = getLocalizedMessage("CANCELED", props);
        // P0KEY_TEXT is used as a prefix before the key number and CANCELED as a suffix, so a
        // missing entry shows up as the warning text inside the record text.
        P0KEY_TEXT = getLocalizedMessage("P0KEY_TEXT", props);
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
    }

    /**
     * A key absent from every layer yields the warning text in place of a translation.
     */
    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordP0Key_LS.class.getName());
        return value;
    }
}
