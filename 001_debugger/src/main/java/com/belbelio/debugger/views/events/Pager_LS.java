/*
 * Supplies the pager's localised description and progress texts, which are read once during class
 * initialisation. Property files are searched from the generic name down to the full locale name.
 * Each file found is layered over the earlier ones so that specific values win, and any key that
 * stays missing becomes a warning string.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class Pager_LS
{
    static final String DESCRIPTION;
    static final String DESCRIPTION_NO_DATA;
    static final String PROGRESS;
    
    static
    {
        /* Get hold of default locale */
        String locale = Locale.getDefault().toString();
        
        /* Create search list of possible resources */
        ArrayList<String> searchLocales = new ArrayList<String>(4);
        // For locale "fr_CA" this yields ".properties", "_fr.properties", "_fr_CA.properties"
        // after the generic entry is prepended below.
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
        String name = Pager_LS.class.getName().replace('.', '/');
        // Bootstrap-loaded classes report a null loader, so the system loader is the fallback.
        ClassLoader cl = Pager_LS.class.getClassLoader();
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
                    // Chaining the earlier Properties as defaults keeps keys from less specific
                    // files visible when a later file lacks them.
                    p = new Properties(p);
                    p.load(is);
                }
                catch (IOException e)
                {
                    // Errors are printed and skipped, so initialisation never fails because of a
                    // bad file.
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
        DESCRIPTION = getLocalizedMessage("DESCRIPTION", p); //$NON-NLS-1$
        DESCRIPTION_NO_DATA = getLocalizedMessage("DESCRIPTION_NO_DATA", p); //$NON-NLS-1$
        PROGRESS = getLocalizedMessage("PROGRESS", p); //$NON-NLS-1$
    }
    
    /**
     * Supplies a visible warning text instead of null when the key is absent.
     */
    private static final String getLocalizedMessage(String key,
                                                    Properties p)
    {
        String ret = p.getProperty(key,
                                   "Warning: Missing message for " + key + " in: " + Pager_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return ret;
    }
}
