/*
 * Loads the two error messages that FunctionFilter logs when saving or loading a filter fails.
 * They come from properties files on the class path, chosen by the default locale, and are read
 * once during class initialization. Variants are tried from the most general to the most specific:
 * for "fr_FR" these are ".properties", "_fr.properties" and "_fr_FR.properties", and later files
 * shadow earlier ones.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class supports obtaining text from message catalogs to display to the user in NLS.
 */
class FunctionFilter_LS
{
    //-----------------------------------------------------------------
    // Public UI Constants
    //-----------------------------------------------------------------
    static final String READ_ERROR;
    static final String SAVE_ERROR;


    static
    {
        // Most general variant first, so more specific bundles override it.
        String nl = Locale.getDefault().toString();
        // Inserting at index 0 puts shorter locale variants ahead of longer ones.
        ArrayList<String> variants = new ArrayList<String>(4);
        for (;;)
        {
            variants.add(0, "_" + nl + ".properties");
            int ix = nl.lastIndexOf('_');
            if (ix == -1) break;
            
            nl = nl.substring(0, ix);
        }
        variants.add(0, ".properties");

        String baseName = FunctionFilter_LS.class.getName().replace('.', '/');
        ClassLoader cl = FunctionFilter_LS.class.getClassLoader();
        Properties props = null;
        for (String variant : variants)
        {
            String name = baseName + variant;
            InputStream is = cl != null?
                                    cl.getResourceAsStream(name) :
                                    ClassLoader.getSystemResourceAsStream(name);
            if (is != null)
            {
                try
                {
                    // Each found file becomes a new layer whose defaults are the previous layer,
                    // so lookups try the most specific file first.
                    props = new Properties(props);
                    props.load(is);
                }
                catch (IOException ex)
                {
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ex)
                    {
                        // Ignored
                    }
                }
            }
        }
        // With no files found, both messages take the warning text below.
        if (props == null) props = new Properties();

        READ_ERROR           = getLocalizedMessage("READ_ERROR", props);
        SAVE_ERROR           = getLocalizedMessage("SAVE_ERROR", props);        
    }
    
    /**
     * A missing key yields a warning naming the key and this class instead of null.
     */
    private static final String getLocalizedMessage(String key, Properties props)
    {
        return props.getProperty(key, "Warning: Missing message for " + key + " in: " +
                                      FunctionFilter_LS.class.getName());
    }
}
