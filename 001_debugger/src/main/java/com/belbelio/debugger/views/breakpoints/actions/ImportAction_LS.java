/*
 * Loads four ImportAction messages at class initialization from properties files beside this class
 * on the class path, with locale-specific files layered over the base file. ERROR is a
 * MessageFormat pattern filled with a file path, FILES and ALL_FILES name the import dialog's
 * filters, and TITLE labels the action.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class ImportAction_LS {
    static final String ALL_FILES;
    static final String ERROR;
    static final String FILES;
    static final String TITLE;

    static {
        /*
         * Initialize messages.
         */
        final String BASENAME = ".properties";
        String  nl = Locale.getDefault().toString();
        final ArrayList<String> variants = new ArrayList<String>(4);
        // For locale de_CH this loop yields _de.properties before _de_CH.properties, because each
        // shorter suffix is inserted at the front.
        while (true) {
            variants.add(0, "_" + nl + BASENAME);
            final int i = nl.lastIndexOf('_');
            if (i == -1) {
                break;
            }
            nl = nl.substring(0, i);
        }
        variants.add(0, BASENAME);
        final String path = ImportAction_LS.class.getName().replace('.','/');
        final ClassLoader loader = ImportAction_LS.class.getClassLoader();
        Properties properties = null;
        for (final Iterator<String> i = variants.iterator(); i.hasNext(); ) {
            final String variant = path + i.next();
            final InputStream input = 
                (loader != null) ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
            if (input == null) {
                continue;
            }
            try {
                // Every file found chains the earlier Properties as its defaults, so later, more
                // specific files win on shared keys.
                properties = new Properties(properties);
                properties.load(input);
            } catch(IOException e) {
                System.err.println("Error: Unable to load resource bundle: "+variant);
            } finally {
                try {
                    input.close();
                } catch(IOException e) { /* ignore */ }
            }
        }
        // With no file found, an empty Properties makes every message fall back to its warning
        // text.
        if (properties == null) {
            properties = new Properties();
        }
        ALL_FILES = getLocalizedMessage("ALL_FILES", properties);
        ERROR = getLocalizedMessage("ERROR", properties);
        FILES = getLocalizedMessage("FILES", properties);
        TITLE = getLocalizedMessage("TITLE", properties);
    }

    /**
     * Looks the key up through the whole defaults chain and returns a warning naming the key and
     * class when it is absent.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty
            (key,"Warning: Missing message for "+key+" in: "+ImportAction_LS.class.getName());
    }
}
