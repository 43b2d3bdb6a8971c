/*
 * Resolves the STM processor's localised cancel and no-data messages once, at class
 * initialisation. The files it tries go from the plain base name to the full locale name. Each
 * file found is layered over the previous ones so that the most specific value wins, and a warning
 * string stands in for any key that is still missing.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class STMEventProcessor_LS
{
    static final String CANCEL_ERROR;
    static final String NO_TRACE_DATA;
    
    static
    {
        /* Get hold of default locale */
        String locale = Locale.getDefault().toString();
        
        /* Create search list of possible resources */
        ArrayList<String> searchLocales = new ArrayList<String>(4);
        // Peels locale segments from the right and prepends each, so the most specific name ends
        // up last in the list and is loaded last.
        for (;;)
        {
            searchLocales.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int pos = locale.lastIndexOf('_');
            if (pos != -1)
                locale = locale.substring(0, pos);
            else
                break;
        }
        // Prepending the base file makes it the bottom layer of the defaults chain.
        searchLocales.add(0, ".properties"); //$NON-NLS-1$
        
        /* Get Properties resource to search from */
        String name = STMEventProcessor_LS.class.getName().replace('.', '/');
        // A null loader for a bootstrap class means resources are looked up through the system
        // loader.
        ClassLoader cl = STMEventProcessor_LS.class.getClassLoader();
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
                    // Each new layer uses the previous one as its defaults, so a lookup searches
                    // specific to generic.
                    p = new Properties(p);
                    p.load(is);
                }
                catch (IOException e)
                {
                    // A load error is reported and the remaining files are still tried.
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
        CANCEL_ERROR = getLocalizedMessage("CANCEL_ERROR", p); //$NON-NLS-1$
        NO_TRACE_DATA = getLocalizedMessage("NO_TRACE_DATA", p); //$NON-NLS-1$
    }
    
    /**
     * Supplies a warning text naming the key and class in place of null.
     */
    private static final String getLocalizedMessage(String key,
                                                    Properties p)
    {
        String ret = p.getProperty(key,
                                   "Warning: Missing message for " + key + " in: " + STMEventProcessor_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return ret;
    }
}
