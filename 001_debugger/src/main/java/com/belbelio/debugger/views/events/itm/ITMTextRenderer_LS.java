/*
 * Loads the renderer's localized message patterns once, during class initialization, from
 * properties files stored beside this class. Candidate files run from the base file to the most
 * locale-specific one, and each file found is chained over the previous ones as defaults, so the
 * most specific file wins per key. A key found in no file becomes a visible warning string rather
 * than null.
 */
package com.belbelio.debugger.views.events.itm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ITMTextRenderer_LS {

    /**
     * Resource base path is the class name with dots turned into slashes, so files sit in the
     * class's own package directory.
     */
    private static final String BUNDLE = ITMTextRenderer_LS.class.getName().replace('.', '/');
    private static final String WARNING = "Warning: Missing message for";
    private static final String ERROR = "Error: Unable to load resource bundle: ";
    /**
     * Builds the placeholder used in place of a missing key, naming the key and this class.
     */
    private static final String warn(String key) {
        return new StringBuilder(WARNING).append(' ').append(key).append(" in: ").append(ITMTextRenderer_LS.class.getName()).toString();
    }

    static final String BYTES;
    static final String DATA;
    static final String NO_DATA;
    static final String NO_TIMESTAMP;
    static final String PORT;
    static final String TIMESTAMP;

    static {
        String prefix = Locale.getDefault().toString();
        ArrayList<String> sources = new ArrayList<String>(4);
        // Each pass adds the current locale suffix at the front and then trims the last '_'
        // segment, so the list runs from general to specific; for example de_DE gives .properties,
        // _de.properties, _de_DE.properties.
        for (int i; ; prefix = prefix.substring(0, i)) {
            sources.add(0, new StringBuilder("_").append(prefix).append(".properties").toString());
            if ((i = prefix.lastIndexOf('_')) == -1) {
                sources.add(0, ".properties");
                break;
            }
        }
        ClassLoader cl = ITMTextRenderer_LS.class.getClassLoader();
        Properties p = null;
        for (String s : sources) {
            String path = new StringBuilder(BUNDLE).append(s).toString();
            InputStream is;
            // A null class loader falls back to system resources.
            if (cl != null) {
                is = cl.getResourceAsStream(path);
            } else {
                is = ClassLoader.getSystemResourceAsStream(path);
            }
            if (is == null) {
                continue;
            }
            try {
                // Wrapping the previous Properties as defaults makes this file's entries shadow
                // the earlier, less specific ones while unset keys still fall through.
                p = new Properties(p);
                p.load(is);
            }
            catch (IOException ioe) {
                // A load failure is only logged; the new layer stays in the chain with whatever
                // was read.
                System.err.println(new StringBuilder(ERROR).append(path).toString());
            }
            finally {
                try {
                    is.close();
                }
                catch (IOException ex) {
                }
            }
        }
        // With no file found, an empty table makes every key resolve to its warning text.
        if (p == null) {
            p = new Properties();
        }
        BYTES = getLocalizedMessage("BYTES", p);
        DATA = getLocalizedMessage("DATA", p);
        NO_DATA = getLocalizedMessage("NO_DATA", p);
        NO_TIMESTAMP = getLocalizedMessage("NO_TIMESTAMP", p);
        PORT = getLocalizedMessage("PORT", p);
        TIMESTAMP = getLocalizedMessage("TIMESTAMP", p);
    }
    /**
     * Never returns null: a missing key yields the warning text instead.
     */
    private static final String getLocalizedMessage(String key, Properties p) {
        String ret = p.getProperty(key);
        if (ret != null) {
            return ret;
        }
        return warn(key);
    }
}
