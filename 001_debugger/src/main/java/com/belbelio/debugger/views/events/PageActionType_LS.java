/*
 * Loads the localised navigation labels and tooltips once, when the class is first used, and maps
 * page action types to those labels. The static initialiser builds a list of property files
 * running from generic to most locale-specific. It layers each file it finds over the ones before
 * it, so more specific files override keys. Each constant is then bound to a value, or to a
 * warning string if the key is missing.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds only package-visible constants; all values are fixed once class initialisation finishes.
 */
class PageActionType_LS
{
    static final String HOME;
    static final String PAGE_BACK;
    static final String PAGE_FORWARD;
    static final String END;
    
    static final String HOME_TOOLTIP;
    static final String PAGE_BACK_TOOLTIP;
    static final String PAGE_FORWARD_TOOLTIP;
    static final String END_TOOLTIP;
    
    /**
     * Runs once per class loader, so a change to the default locale afterwards does not change
     * these strings.
     */
    static
    {
        /* Get hold of default locale */
        String locale = Locale.getDefault().toString();
        
        /* Create search list of possible resources */
        ArrayList<String> searchLocales = new ArrayList<String>(4);
        // Strips one '_' segment per pass and inserts at index 0, so for locale "en_GB" the list
        // becomes "_en.properties", "_en_GB.properties", and then ".properties" is put in front of
        // both.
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
        String name = PageActionType_LS.class.getName().replace('.', '/');
        // A null class loader means the class came from the bootstrap loader, so the system loader
        // is used instead.
        ClassLoader cl = PageActionType_LS.class.getClassLoader();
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
                    // Wrapping the previous Properties as defaults means a key missing from the
                    // more specific file falls back to the generic one.
                    p = new Properties(p);
                    p.load(is);
                }
                catch (IOException e)
                {
                    // A failed load is only reported; the loop moves on to the next, more specific
                    // resource.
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
        END = getLocalizedMessage("END", p); //$NON-NLS-1$
        END_TOOLTIP = getLocalizedMessage("END_TOOLTIP", p); //$NON-NLS-1$
        HOME = getLocalizedMessage("HOME", p); //$NON-NLS-1$
        HOME_TOOLTIP = getLocalizedMessage("HOME_TOOLTIP", p); //$NON-NLS-1$
        PAGE_BACK = getLocalizedMessage("PAGE_BACK", p); //$NON-NLS-1$
        PAGE_BACK_TOOLTIP = getLocalizedMessage("PAGE_BACK_TOOLTIP", p); //$NON-NLS-1$
        PAGE_FORWARD = getLocalizedMessage("PAGE_FORWARD", p); //$NON-NLS-1$
        PAGE_FORWARD_TOOLTIP = getLocalizedMessage("PAGE_FORWARD_TOOLTIP", p); //$NON-NLS-1$
    }
    
    /**
     * Never returns null; a missing key gives a warning text that names the key and this class.
     */
    private static final String getLocalizedMessage(String key,
                                                    Properties p)
    {
        String ret = p.getProperty(key,
                                   "Warning: Missing message for " + key + " in: " + PageActionType_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return ret;
    }
    
    /**
     * Switching on a null type throws NullPointerException; constants without a case here show
     * their enum name.
     */
    static final String toString(PageActionType type)
    {
        String text = null;
        switch (type)
        {
            case HOME:
            {
                text = HOME;
                break;
            }
            case PAGE_BACK:
            {
                text = PAGE_BACK;
                break;
            }
            case PAGE_FORWARD:
            {
                text = PAGE_FORWARD;
                break;
            }
            case END:
            {
                text = END;
                break;
            }
            default:
            {
                text = type.name();
                break;
            }
        }
        return text;
    }
}
