/*
 * Loads the search action's localized strings once, when the class initializes. It builds resource
 * names from the default locale and chains every properties file it finds so that more specific
 * files override general ones. It then copies seven keys into constants. A key that no file
 * supplies yields a warning text naming the key and the class, so none of the constants is null.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class SearchAction_LS
{
    static final String SEARCH;
    static final String SEARCH_MESSAGE;
    static final String SEARCH_MESSAGE_TOOLTIP;
    
    public static final String CATEGORY_SYMBOLS_DATA;
    public static final String CATEGORY_SYMBOLS_DATA_TOOLTIP;
    public static final String CATEGORY_SYMBOLS_FUNCTIONS;
    public static final String CATEGORY_SYMBOLS_FUNCTIONS_TOOLTIP;

    
    static // static initializer
    {
        String nl = Locale.getDefault().toString();
        final ArrayList<String> candidates = new ArrayList<String>(4);
        
        int lastSeparatorIndex = nl.length();
        
        String bundleName;
        String normalizedResourcePath;
        String searchPath;
        
        // Most specific locale variant ends up first, the plain ".properties" is added before all
        while (lastSeparatorIndex != -1)
        {
            nl = nl.substring(0, lastSeparatorIndex);
            // Inserting at index 0 reverses the order. For "en_US" the list becomes
            // "_en.properties", "_en_US.properties", and the plain ".properties" is then put in
            // front, so files load from general to specific.
            candidates.add(0, "_" + nl + ".properties");
            lastSeparatorIndex = nl.lastIndexOf('_');
        }
        
        candidates.add(0, ".properties");
        
        bundleName = SearchAction_LS.class.getName();
        normalizedResourcePath = bundleName.replace('.', '/');
        
        final ClassLoader loader = SearchAction_LS.class.getClassLoader();
        Properties bundle = null;
        
        for (Iterator<String> iter = candidates.iterator(); iter.hasNext();)
        {
            searchPath = normalizedResourcePath + iter.next();
            
            // A null class loader means the class came from the bootstrap loader, so the system
            // loader is asked instead.
            final InputStream input = loader != null ? 
                    loader.getResourceAsStream(searchPath) : 
                    ClassLoader.getSystemResourceAsStream(searchPath);
            
            if (input != null)
            {
                try
                {
                    // Each file found becomes a new layer whose defaults are the previous one, so
                    // a later, more specific file wins and lookups fall back to earlier files;
                    // absent files are simply skipped.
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
            bundle = new Properties();
        }

        SEARCH = getLocalizedMessage("SEARCH", bundle);
        SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", bundle);
        SEARCH_MESSAGE_TOOLTIP = getLocalizedMessage("SEARCH_MESSAGE_TOOLTIP", bundle);
        CATEGORY_SYMBOLS_DATA = getLocalizedMessage("CATEGORY_SYMBOLS_DATA", bundle);
        CATEGORY_SYMBOLS_DATA_TOOLTIP = getLocalizedMessage("CATEGORY_SYMBOLS_DATA_TOOLTIP", bundle);
        CATEGORY_SYMBOLS_FUNCTIONS = getLocalizedMessage("CATEGORY_SYMBOLS_FUNCTIONS", bundle);
        CATEGORY_SYMBOLS_FUNCTIONS_TOOLTIP = getLocalizedMessage("CATEGORY_SYMBOLS_FUNCTIONS_TOOLTIP", bundle);
    }

    /**
     * Properties.getProperty searches the whole default chain before it returns the warning text.
     */
    private static final String getLocalizedMessage(String key, Properties bundle)
    {
        return bundle.getProperty(key, "Warning: Missing message for " + key + " in: " + SearchAction_LS.class.getName());
    }
}
