/*
 * Reads the exception record strings from locale-specific properties resources once, when the
 * class is first used, and keeps them in the three constants. The default locale is cut into ever
 * shorter forms. The matching files are loaded from least to most specific, and each one is
 * layered over the ones before it.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//
// Externalized strings for TraceRecordException
//
class TraceRecordException_LS {
    static final String CANCELED;
    static final String RECORD_TYPE_TITLE;
    static final String TRACE_RECORD_EXCEPTION;
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> paths = new ArrayList<String>(4);
        String path = null;

        // With a variant such as ja_JP_JP the loop runs three times; the default locale is read
        // only here, so a later change to it has no effect on these strings.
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
        String className = TraceRecordException_LS.class.getName().replace('.', '/');
        ClassLoader loader = TraceRecordException_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : paths) {
            String fileName = className + extension;
            InputStream in = null;
            try {
                // Resource names are paths from the class path root, such as
                // com/belbelio/debugger/trace/decode/TraceRecordException_LS.properties for the
                // base file.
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
                // Closing happens even when loading throws, and a failure to close is ignored.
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
        CANCELED = getLocalizedMessage("CANCELED", props);
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", props);
        // TRACE_RECORD_EXCEPTION serves as a String.format pattern for an exception title and
        // number; if it falls back to the warning text, which holds no format specifiers, those
        // arguments are simply ignored.
        TRACE_RECORD_EXCEPTION = getLocalizedMessage("TRACE_RECORD_EXCEPTION", props);
    }

    private static final String getLocalizedMessage(String key, Properties props) {
        String value = props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordException_LS.class.getName());
        return value;
    }
}
