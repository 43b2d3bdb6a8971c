package com.belbelio.debugger.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized strings for the global actions, loaded from the GlobalActions_LS properties
 * files matching the current locale.
 * 
 * Text with '@' separates the label from the accelerator key text shown in a menu.
 */

public class GlobalActions_LS
{
    static final String COPY;
    static final String CUT;
    static final String DELETE;
    static final String PASTE;
    public static final String REFRESH;
    static final String REMOVE;
    static final String REMOVE_ALL;
    static final String SELECT_ALL;
    
    static
    {
        final String root;
        
        // Dots become slashes so the class name can be used as a class-path resource prefix, e.g.
        // com/belbelio/debugger/util/GlobalActions_LS.
        root = GlobalActions_LS.class.getName().replace('.', '/');
        
        /*
         * Scan for the current locale, from the most general to the most specific variant.
         */
        {
            final ArrayList<String> variants;
            
            String nl = Locale.getDefault().toString();
            
            variants = new ArrayList<String>(4);
            
            // Suffixes are inserted at the front, so the list runs from general to specific. For
            // locale "en_GB" the list becomes ".properties", "_en.properties",
            // "_en_GB.properties".
            while (true)
            {
                variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
                
                final int index = nl.lastIndexOf('_');
                if (index == -1)
                {
                    break;
                }
                
                nl = nl.substring(0, index);
            }
            
            variants.add(0, ".properties"); //$NON-NLS-1$
            
            Properties messages = null;
            
            final ClassLoader loader = GlobalActions_LS.class.getClassLoader();
            
            for (final String variant : variants)
            {
                InputStream stream;
                
                final String name = root + variant;

                stream = null;
                
                try
                {
                    // getClassLoader may return null for classes on the bootstrap loader, so the
                    // system loader is used instead.
                    if (loader != null)
                    {
                        stream = loader.getResourceAsStream(name);
                    }
                    else
                    {
                        stream = ClassLoader.getSystemResourceAsStream(name);
                    }
                    
                    if (stream != null)
                    {
                        // Each file found wraps the previous layer as its defaults. Keys in more
                        // specific files win, and missing keys fall back to more general ones.
                        messages = new Properties(messages);
                        
                        messages.load(stream);
                    }
                }
                catch (IOException e)
                {
                    // A file that fails to load is skipped after this message. Any keys it loaded
                    // before failing stay in the current layer.
                    System.err.println("Error: Unable to load resource bundle: "+name); //$NON-NLS-1$
                }
                finally
                {
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
            
            // When no file is found, every field gets the warning text from getLocalizedMessage.
            if (messages == null)
            {
                messages = new Properties();
            }
            
            /*
             * Set each field from the messages.
             */
            {
                COPY = getLocalizedMessage("COPY", messages);
                CUT = getLocalizedMessage("CUT", messages);
                DELETE = getLocalizedMessage("DELETE", messages);
                PASTE = getLocalizedMessage("PASTE", messages);
                REFRESH = getLocalizedMessage("REFRESH", messages);
                REMOVE = getLocalizedMessage("REMOVE", messages);
                REMOVE_ALL = getLocalizedMessage("REMOVE_ALL", messages);
                SELECT_ALL = getLocalizedMessage("SELECT_ALL", messages);
            }
        }
    }
    
    /**
     * This method returns the localized string for the specified key.
     * 
     * @param key
     *            the string identifier
     * @param messages
     *            the resource bundle from which to get the string
     * @return the localized string
     */
    private static final String getLocalizedMessage(final String key,
                                                    final Properties messages)
    {
        // A missing key yields a warning string instead of null, so the fields are never null.
        return ( messages.getProperty(key, "Warning: Missing message for " + key + " in: " + GlobalActions_LS.class.getName()) ); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
