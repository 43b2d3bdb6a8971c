/*
 * Loads the localized text for ENCODING_ERROR once, during class initialization, from properties
 * resources named after the class. Candidate files run from the base file to the most specific
 * locale. Each loaded Properties takes the previous one as its defaults, so more specific files
 * override more general ones. A missing key yields a warning text instead of null.
 */
package com.belbelio.debugger.events.itm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class MessageEncodingError_LS {

    static final String ENCODING_ERROR;

    private static final String getLocalizedMessage (String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + MessageEncodingError_LS.class.getName());
    }

    static {
            String locale = Locale.getDefault().toString();
            ClassLoader loader = MessageEncodingError_LS.class.getClassLoader();
            ArrayList<String> variants = new ArrayList<String>(4);
            while (true) {
                    // Each shorter suffix goes to the front, so for the default locale de_DE the
                    // final list is .properties, _de.properties, _de_DE.properties.
                    variants.add(0, "_" + locale + ".properties");
                    int m = locale.lastIndexOf('_');
                    if (m == -1)
                            break;
                    locale = locale.substring(0, m);
            }
            variants.add(0, ".properties");

            String baseName = MessageEncodingError_LS.class.getName().replace('.', '/');
            Properties properties = null;
            for (Iterator<String> i = variants.iterator(); i.hasNext(); ) {
                    String suffix = i.next();
                    String file = baseName + suffix;
                    // Falls back to the system class loader when this class has no loader of its
                    // own.
                    InputStream is = loader != null ? loader.getResourceAsStream(file) : ClassLoader.getSystemResourceAsStream(file);
                    if (is != null) {
                            try {
                                    // Chaining keeps keys from earlier, less specific files as
                                    // defaults.
                                    properties = new Properties(properties);
                                    properties.load(is);
                            } catch (IOException e) {
                                    // A failed load is reported, and the remaining candidate files
                                    // are still tried.
                                    System.err.println("Error: Unable to load resource bundle: "+file);
                            } finally {
                                    try {
                                            is.close();
                                    } catch (IOException e) {
                                    }
                            }
                    }
            }

            // Even when no resource is found, getLocalizedMessage still returns its warning text.
            if (properties == null)
                    properties = new Properties();
            ENCODING_ERROR = getLocalizedMessage("ENCODING_ERROR", properties);
    }

}
