/*
 * Resolves the single title string for sync point records once, at class initialization, from
 * properties resources named after this class. Candidate suffixes come from the default locale,
 * and each file found is loaded on top of the earlier ones. The title is taken from the resulting
 * chain or replaced by a warning text.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordSyncPoint
//
class TraceRecordSyncPoint_LS {
    /**
     * Shown both as the record type and, followed by a space and the location, as the record text.
     */
    static final String RECORD_TYPE_TITLE;
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> paths = new ArrayList<String>(4);
        String path = null;

        do {
            // Add file name with this specific locale.
            path = "_" + locale + ".properties";
            // Inserting at index 0 reverses the order, so the shortest locale form ends up ahead
            // of the longer ones.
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
        String className = TraceRecordSyncPoint_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceRecordSyncPoint_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : paths) {
            // The name has no leading slash because ClassLoader looks resource names up from the
            // class path root.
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

        // Without any resource the title becomes the warning text, which then also appears in
        // every sync point record text.
        if (props == null) {
            props = new Properties();
        }

        // Load the properties.
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
    }

    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordSyncPoint_LS.class.getName());
        return value;
    }
}
