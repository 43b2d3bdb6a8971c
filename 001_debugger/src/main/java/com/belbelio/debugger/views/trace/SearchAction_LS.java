package com.belbelio.debugger.views.trace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Strings for the search actions, read once at class initialisation from the default locale's
 * property files.
 */
class SearchAction_LS {

    static final String NEXT;
    static final String PREVIOUS;

    static {
        String filenames[], filename;
        String name = SearchAction_LS.class.getName();
        String nl = Locale.getDefault().toString();

        Properties properties = null;
        // suffixes ordered from the base file to the most specific locale
        ArrayList<String> names = new ArrayList<String>(4);
        // Builds suffixes from least to most specific, e.g. ".properties", "_en.properties",
        // "_en_US.properties" for "en_US".
        while (nl != null) {
            names.add(0, "_" + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index != -1) {
                nl = nl.substring(0, index);
            } else {
                names.add(0, ".properties");
                nl = null;
            }
        }
        filenames = names.toArray(new String[names.size()]);

        name = name.replace('.', '/');
        ClassLoader loader = SearchAction_LS.class.getClassLoader();
        for (int index = 0; index < filenames.length; index++) {
            filename = name + filenames[index];
            // A null loader is the bootstrap loader, hence the system lookup. Files that are
            // absent are skipped.
            InputStream stream = (loader != null) ? loader.getResourceAsStream(filename) : ClassLoader.getSystemResourceAsStream(filename);
            // if we can not load it note that and continue to the next item.
            if (stream != null){
                try{
                    // Layers each found file over the earlier ones, so specific locales override
                    // keys and anything missing falls back.
                    properties = new Properties(properties);
                    properties.load(stream);
                }
                catch(java.io.IOException e){
                    System.err.println("Error: Unable to load resource bundle: "+filename);
                }finally {
                    try{
                        stream.close();
                    }catch(java.io.IOException e) {/* Ignore */}
                }
            }
        }
        // No file was found, so both labels become missing-message warnings rather than null.
        if (properties==null) {
            properties = new Properties();
        }

        NEXT = getLocalizedMessage("NEXT",properties); //$NON-NLS-1$
        PREVIOUS = getLocalizedMessage("PREVIOUS",properties); //$NON-NLS-1$
    }


    // private helpers

    private static final String getLocalizedMessage(String key, Properties properties) {
        // getLocalizedMessage - fetches the property value from the
        // properties object (previously loaded from the resource file) and if
        // it is missing returns a warning naming the key and its class.
        String value = properties.getProperty(key, "Warning: Missing message for "+key+" in: "+SearchAction_LS.class.getName());
        return value;
    }

}
