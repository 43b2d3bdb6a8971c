package com.belbelio.debugger.views.trace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceDepthAction_LS {

    static final String TITLE;

    static {
        // Strings for the trace depth action, read once at class initialisation from the default
        // locale's property files.
        String filenames[], filename;
        String name = TraceDepthAction_LS.class.getName();
        String nl = Locale.getDefault().toString();

        Properties properties = null;
        // suffixes ordered from the base file to the most specific locale
        ArrayList<String> names = new ArrayList<String>(4);
        // Gives suffixes least specific first, e.g. ".properties", "_en.properties",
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
        ClassLoader loader = TraceDepthAction_LS.class.getClassLoader();
        for (int index = 0; index < filenames.length; index++) {
            filename = name + filenames[index];
            InputStream stream = (loader != null) ? loader.getResourceAsStream(filename) : ClassLoader.getSystemResourceAsStream(filename);
            // if we can not load it note that and continue to the next item.
            if (stream != null){
                try{
                    // Each found file wraps the earlier set as defaults, so the specific locale
                    // overrides and missing keys fall back.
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
        // Reached when no file exists. TITLE then holds the missing-message warning.
        if (properties==null) {
            properties = new Properties();
        }

        TITLE = getLocalizedMessage("TITLE",properties); //$NON-NLS-1$
    }


    // private helpers

    private static final String getLocalizedMessage(String key, Properties properties) {
        // getLocalizedMessage - fetches the property value from the
        // properties object (previously loaded from the resource file) and if
        // it is missing returns a warning naming the key and its class.
        String value = properties.getProperty(key, "Warning: Missing message for "+key+" in: "+TraceDepthAction_LS.class.getName());
        return value;
    }

}
