/*
 * Loads localized message strings once, when the class is first used, by stacking properties files
 * found next to this class on the class path. The decoder prints CORRUPTION before the text of
 * each line it cannot parse. A key that no file defines gets a warning text naming the key instead
 * of null.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceDecoderTarmac_LS
{
    static final String CORRUPTION;
    static final String ENCODING_TYPE;
    static final String EXCEPTION;
    static final String OVERFLOW;
    static final String RETURN_FROM_EXCEPTION;
    static final String TRACING_DISABLED;

    static {
        String nl = Locale.getDefault().toString();

        // Builds suffixes from general to specific. For the locale "en_US" the loop inserts
        // "_en_US.properties", then "_en.properties" at the front, and finally ".properties" goes
        // before both.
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

        String      baseName = TraceDecoderTarmac_LS.class.getName().replace('.','/');
        ClassLoader loader   = TraceDecoderTarmac_LS.class.getClassLoader();
        Properties  props    = null;

        for (String bundle : resourceBundleList) {
            String resourceBundleName = baseName + bundle;

            InputStream inputStream;

            // A null class loader means the bootstrap loader, so the lookup falls back to the
            // system class loader.
            if (loader != null) {
                inputStream = loader.getResourceAsStream(resourceBundleName);
            } else {
                inputStream = ClassLoader.getSystemResourceAsStream(resourceBundleName);
            }

            if (inputStream != null) {
                try {
                    // Each file found becomes a new layer whose defaults are the earlier layers,
                    // so a more specific locale file overrides the base file key by key. The new
                    // layer is kept even if the load fails.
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

        // When no file is found at all, an empty set is used and every field takes its warning
        // fallback.
        if (props == null) {
            props = new Properties();
        }

        CORRUPTION                         = getLocalizedMessage("CORRUPTION", props);
        ENCODING_TYPE                      = getLocalizedMessage("ENCODING_TYPE", props);
        EXCEPTION                          = getLocalizedMessage("EXCEPTION", props);
        OVERFLOW                           = getLocalizedMessage("OVERFLOW", props);
        RETURN_FROM_EXCEPTION              = getLocalizedMessage("RETURN_FROM_EXCEPTION", props);
        TRACING_DISABLED                   = getLocalizedMessage("TRACING_DISABLED", props);
    }

    private static final String getLocalizedMessage(String key, Properties props) {
        return props.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceDecoderTarmac_LS.class.getName());
    }

}
