/*
 * Gives the search action its localised label and tooltip, read once when the class is first used.
 * Property files are tried from the base name down to the full locale name. Each file found
 * becomes a new layer whose defaults are the earlier ones, and an unresolved key yields a warning
 * string.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SearchAction_LS
{
    static final String SEARCH;
    static final String SEARCH_TOOLTIP;
    
    static
    {
        /* Get hold of default locale */
        String locale = Locale.getDefault().toString();
        
        /* Create search list of possible resources */
        ArrayList<String> searchLocales = new ArrayList<String>(4);
        // A locale with no '_' such as "de" gives just "_de.properties" plus the base
        // ".properties".
        for (;;)
        {
            searchLocales.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int pos = locale.lastIndexOf('_');
            if (pos != -1)
                locale = locale.substring(0, pos);
            else
                break;
        }
        searchLocales.add(0, ".properties"); //$NON-NLS-1$
        
        /* Get Properties resource to search from */
        String name = SearchAction_LS.class.getName().replace('.', '/');
        // The system loader serves classes that report no loader.
        ClassLoader cl = SearchAction_LS.class.getClassLoader();
        Properties p = null;
        for (String searchLocale : searchLocales)
        {
            String resource = name + searchLocale;
            InputStream is = null;
            if (cl != null)
                is = cl.getResourceAsStream(resource);
            else
                is = ClassLoader.getSystemResourceAsStream(resource);
            
            if (is != null)
            {
                try
                {
                    // Layering keeps generic values available for keys a locale file does not
                    // define.
                    p = new Properties(p);
                    p.load(is);
                }
                catch (IOException e)
                {
                    // Failures are logged to stderr; the class still initialises.
                    System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        
        /* Fall back to empty properties */
        if (p == null)
            p = new Properties();
        
        /* Bind the static localisable strings */
        SEARCH = getLocalizedMessage("SEARCH", p); //$NON-NLS-1$
        SEARCH_TOOLTIP = getLocalizedMessage("SEARCH_TOOLTIP", p); //$NON-NLS-1$
    }
    
    private static final String getLocalizedMessage(String key,
                                                    Properties p)
    {
        String ret = p.getProperty(key,
                                   "Warning: Missing message for " + key + " in: " + SearchAction_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return ret;
    }
}
