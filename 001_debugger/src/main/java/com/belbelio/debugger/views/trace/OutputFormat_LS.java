/*
 * Supplies localized display names for the OutputFormat constants, loaded once when the class
 * initialises. The default locale is cut into shorter and shorter variants, a file for each is
 * looked up beside this class through its class loader, and the files that exist are stacked so
 * the most specific locale wins for every key it defines.
 */
package com.belbelio.debugger.views.trace;

class OutputFormat_LS
    {
    static final String CSV;
    static final String TSV;
    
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
            nl = nl.substring(0, lastSeparator);
            }
        String root = OutputFormat_LS.class.getName().replace('.', '/');
        ClassLoader loader = OutputFormat_LS.class.getClassLoader();
        java.util.Properties props = null;
        for (String variant : variants)
            {
            // Resource paths are the class name with dots turned into slashes, plus the variant
            // suffix.
            String src = root+variant;
            java.io.InputStream in = (loader != null) ? loader.getResourceAsStream(src) : ClassLoader.getSystemResourceAsStream(src);
            if (in != null)
                {
                try {
                    props = new java.util.Properties(props);
                    props.load(in);
                    } catch (java.io.IOException e) {
                    // A file that fails to load is reported on standard error, and the remaining
                    // variants are still tried.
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
    
        CSV = getLocalizedMessage("CSV", props);
        TSV = getLocalizedMessage("TSV", props);
        }
    
    private static final String getLocalizedMessage(String key, java.util.Properties properties)
        {
        return properties.getProperty(key, "Warning: Missing message for "+key+" in: "+OutputFormat_LS.class.getName());
        }
    /**
     * Called by OutputFormat.getFullName; the default branch returns the constant's own name for
     * any constant without a case here.
     */
    static final String toString(OutputFormat which)
        {
        switch (which)
            {
        case TSV: return TSV;
        case CSV: return CSV;
        default: return which.name();
            }
        }
    }
