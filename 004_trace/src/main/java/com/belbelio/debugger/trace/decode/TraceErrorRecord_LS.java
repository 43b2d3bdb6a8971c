/*
 * Resolves the one localized title that TraceErrorRecord shows as its record type. The static
 * block builds file names from the default locale, from the base ".properties" up to the full
 * locale suffix. It loads each file that exists as a new layer over the earlier ones, so the most
 * specific value wins.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceErrorRecord_LS
{
    static final String RECORD_TYPE_TITLE;

    static {
        String nl = Locale.getDefault().toString();

        ArrayList<String> resourceBundleList = new ArrayList<String>(4);
        for (;;) {
            resourceBundleList.add(0, "_" + nl +".properties");

            int    index = nl.lastIndexOf('_');
            if (index == -1) {
                break;
            }
            nl = nl.substring(0, index);
        }
        resourceBundleList.add(0, ".properties");

        String      baseName = TraceErrorRecord_LS.class.getName().replace('.','/');
        ClassLoader loader   = TraceErrorRecord_LS.class.getClassLoader();
        Properties  props    = null;

        for (String bundle : resourceBundleList) {
            String resourceBundleName = baseName + bundle;

            InputStream inputStream;

            if (loader != null) {
                inputStream = loader.getResourceAsStream(resourceBundleName);
            } else {
                inputStream = ClassLoader.getSystemResourceAsStream(resourceBundleName);
            }

            if (inputStream != null) {
                try {
                    props = new Properties(props);
                    props.load(inputStream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + resourceBundleName);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        // ignore
                    }
                }
            }
        }

        if (props == null) {
            props = new Properties();
        }

        RECORD_TYPE_TITLE                  = getLocalizedMessage("RECORD_TYPE_TITLE", props);
    }

    /**
     * Falls back to a warning text that names the key and this class, so a missing entry shows up
     * in the UI rather than as null.
     */
    private static final String getLocalizedMessage(String key, Properties props) {
        return props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceErrorRecord_LS.class.getName());
    }

}
