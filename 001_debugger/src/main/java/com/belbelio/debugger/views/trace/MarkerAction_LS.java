/*
 * Provides the marker action's two tooltip strings, resolved once during class initialisation from
 * locale-specific properties files named after this class. The chain runs from the base file to
 * the most specific locale file, each loaded set becoming the defaults of the next, so later files
 * override earlier ones key by key.
 */
package com.belbelio.debugger.views.trace;

class MarkerAction_LS
    {
    static final String MARK;
    static final String NO_MARK;
    
    static
        {
        String nl = java.util.Locale.getDefault().toString();
        java.util.ArrayList<String> variants = new java.util.ArrayList<String>(4);
        for (;;)
            {
            variants.add(0, "_"+nl+".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) // no more possibly related bundles
                {
                variants.add(0, ".properties");
                break;
                }
            // Cutting at the last underscore walks from fr_CA to fr, then stops and puts the base
            // file first.
            nl = nl.substring(0, lastSeparator);
            }
        String root = MarkerAction_LS.class.getName().replace('.', '/');
        ClassLoader loader = MarkerAction_LS.class.getClassLoader();
        java.util.Properties props = null;
        for (String variant : variants)
            {
            String src = root+variant;
            java.io.InputStream in = (loader != null) ? loader.getResourceAsStream(src) : ClassLoader.getSystemResourceAsStream(src);
            if (in != null)
                {
                try {
                    // Wrapping the previous set as defaults keeps the keys this file lacks.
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

        // With no file found, an empty set makes both constants fall back to their warning text.
        if (props == null) // no bundle resource was found
            {
            props = new java.util.Properties();
            }
    
        MARK = getLocalizedMessage("MARK", props);
        NO_MARK = getLocalizedMessage("NO_MARK", props);
        }
    
    private static final String getLocalizedMessage(String key, java.util.Properties properties)
        {
        return properties.getProperty(key, "Warning: Missing message for "+key+" in: "+MarkerAction_LS.class.getName());
        }
    }
