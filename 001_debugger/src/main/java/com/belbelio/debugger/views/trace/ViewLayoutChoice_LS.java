/*
 * Holds the localized display names of the layout choices and maps each ViewLayoutChoice constant
 * to its name for the enum's toString. The names are read once during class initialization from a
 * chain of properties files, general first and locale-specific last. A key found in none of them
 * yields a warning string.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ViewLayoutChoice_LS
{
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ViewLayoutChoice_LS.class.getName());
    }
    
    static
    {
        // With default locale fr_FR the loop inserts _fr_FR.properties, then _fr.properties at the
        // front. It stops after inserting .properties there, giving three candidates in
        // generic-to-specific order.
        String locale = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        
        do
        {
            candidates.add(0, "_" + locale + ".properties");
            
            int sep = locale.lastIndexOf('_');
            
            if (sep == -1)
            {
                candidates.add(0, ".properties");
                break;
            }
    
            locale = locale.substring(0, sep);
        } while (true);
        
        String baseName = ViewLayoutChoice_LS.class.getName().replace('.', '/');
        
        ClassLoader loader = ViewLayoutChoice_LS.class.getClassLoader();
        Properties  bundle = null;
        
        for (String candidate : candidates)
        {
            String    resourceName = baseName + candidate;
            InputStream resource;
            
            if (loader != null)
            {
                resource = loader.getResourceAsStream(resourceName);
            }
            else
            {
                resource = ClassLoader.getSystemResourceAsStream(resourceName);
            }
            
            if (resource != null)
            {
                try
                {
                    // Each file found becomes a new Properties that defaults to the previous one,
                    // so a name missing from a regional file is taken from the language or base
                    // file.
                    bundle = new Properties(bundle);
                    bundle.load(resource);
                }
                catch (IOException caught)
                {
                    System.err.println("Error: Unable to load resource bundle: " + resourceName);
                }
                finally
                {
                    try
                    {
                        resource.close();
                    }
                    catch (IOException ignore) {}
                }
            }
        }
    
        if (bundle == null)
        {
            bundle = new Properties();
        }
    
        // All three keys resolve even when no file loaded, each to its warning text.
        BOTH = getLocalizedMessage("BOTH", bundle);
        NAV = getLocalizedMessage("NAV", bundle);
        TRACE = getLocalizedMessage("TRACE", bundle);
    }

    static final String    BOTH;
    static final String    NAV;
    static final String    TRACE;

    /**
     * Called from each constant's toString. The choice must not be null, because switching on a
     * null enum throws NullPointerException.
     */
    static final String toString(ViewLayoutChoice choice)
    {
        switch (choice)
        {
            case NAV:       return NAV;
            case TRACE:     return TRACE;
            case BOTH:      return BOTH;
        }
        
        // Reached only by a constant with no case above, which then shows its declared name.
        return choice.name();
    }
}
