/*
 * Loads the dialog's localized strings once, when the class is initialised, from properties files
 * beside the class whose names come from the default locale. Variants are read from least to most
 * specific, and each file found becomes a Properties whose defaults are the ones before it, so a
 * more specific locale file overrides only the keys it defines.
 */
package com.belbelio.debugger.views.trace;

class FindTriggerDialog_LS
    {
    static final String MESSAGE;
    static final String SEARCH_BACKWARD_TITLE;
    static final String SEARCH_FORWARD_TITLE;
    static final String TITLE;
    
    static
        {
        String nl = java.util.Locale.getDefault().toString();
        java.util.ArrayList<String> variants = new java.util.ArrayList<String>(4);
        // For locale en_GB the loop yields .properties, _en.properties and _en_GB.properties in
        // that order, because each variant is inserted at the front while the name is cut at its
        // last underscore.
        for (;;)
            {
            variants.add(0, "_"+nl+".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) // no more possibly related bundles
                {
                variants.add(0, ".properties");
                break;
                }
            nl = nl.substring(0, lastSeparator);
            }
        String root = FindTriggerDialog_LS.class.getName().replace('.', '/');
        ClassLoader loader = FindTriggerDialog_LS.class.getClassLoader();
        java.util.Properties props = null;
        for (String variant : variants)
            {
            String src = root+variant;
            // A null loader stands for the bootstrap loader, so the system loader is asked
            // instead.
            java.io.InputStream in = (loader != null) ? loader.getResourceAsStream(src) : ClassLoader.getSystemResourceAsStream(src);
            if (in != null)
                {
                try {
                    props = new java.util.Properties(props);
                    props.load(in);
                    } catch (java.io.IOException e) {
                    System.err.println("Error: Unable to load resource bundle: "+src);
                    } finally {
                    try {
                        in.close();
                        } catch (java.io.IOException e) {} // ignore - not much can be done and nothing to fail
                    }
                }
            }

        if (props == null) // no bundle resource was found
            {
            props = new java.util.Properties();
            }
    
        MESSAGE = getLocalizedMessage("MESSAGE", props);
        SEARCH_BACKWARD_TITLE = getLocalizedMessage("SEARCH_BACKWARD_TITLE", props);
        SEARCH_FORWARD_TITLE = getLocalizedMessage("SEARCH_FORWARD_TITLE", props);
        TITLE = getLocalizedMessage("TITLE", props);
        }
    
    /**
     * Never returns null: a missing key yields a warning text naming the key and this class.
     */
    private static final String getLocalizedMessage(String key, java.util.Properties properties)
        {
        return properties.getProperty(key, "Warning: Missing message for "+key+" in: "+FindTriggerDialog_LS.class.getName());
        }
    }
