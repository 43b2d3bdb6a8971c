/*
 * Reads the two dialog labels from locale properties files next to the class when it first loads.
 * Files for a more specific locale take precedence over the plain one, and a warning text stands
 * in for any key that no file supplies.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class SymbolListSelectionDialog_LS
{
    static final String CASE_SENSITIVE;
    static final String SEARCH_IN;
    
    static // static initializer
    {
        String nl = Locale.getDefault().toString();
        final ArrayList<String> candidates = new ArrayList<String>(4);
        
        // The first pass keeps the whole locale name, such as "de_CH"; each later pass cuts at the
        // last underscore, giving "de".
        int lastSeparatorIndex = nl.length();
        
        String bundleName;
        String normalizedResourcePath;
        String searchPath;
        
        // Most specific locale variant ends up first, the plain ".properties" is added before all
        while (lastSeparatorIndex != -1)
        {
            nl = nl.substring(0, lastSeparatorIndex);
            candidates.add(0, "_" + nl + ".properties");
            lastSeparatorIndex = nl.lastIndexOf('_');
        }
        
        // With the insertions at the front above, the load order is ".properties",
        // "_de.properties", "_de_CH.properties", general first.
        candidates.add(0, ".properties");
        
        bundleName = SymbolListSelectionDialog_LS.class.getName();
        normalizedResourcePath = bundleName.replace('.', '/');
        
        final ClassLoader loader = SymbolListSelectionDialog_LS.class.getClassLoader();
        Properties bundle = null;
        
        for (Iterator<String> iter = candidates.iterator(); iter.hasNext();)
        {
            searchPath = normalizedResourcePath + iter.next();
            
            final InputStream input = loader != null ? 
                    loader.getResourceAsStream(searchPath) : 
                    ClassLoader.getSystemResourceAsStream(searchPath);
            
            if (input != null)
            {
                try
                {
                    // The previous table becomes the defaults of the new one, so later files
                    // override earlier keys. If load throws, the new layer is kept and earlier
                    // files still answer.
                    bundle = new Properties(bundle);
                    bundle.load(input);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + searchPath);
                }
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        
        if (bundle == null)
        {
            // When no file was found, both labels fall back to their warning text.
            bundle = new Properties();
        }

        CASE_SENSITIVE = getLocalizedMessage("CASE_SENSITIVE", bundle);
        SEARCH_IN = getLocalizedMessage("SEARCH_IN", bundle);
    }

    private static final String getLocalizedMessage(String key, Properties bundle)
    {
        return bundle.getProperty(key, "Warning: Missing message for " + key + " in: " + SymbolListSelectionDialog_LS.class.getName());
    }

}
