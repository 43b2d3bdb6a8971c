/*
 * Supplies the localized title of the layout action, read once during class initialization from
 * properties files named after this class. The base file and one file for the default locale and
 * each shorter prefix of it are tried, and a missing TITLE key gives a warning string rather than
 * null.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ViewLayoutAction_LS
{
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ViewLayoutAction_LS.class.getName());
    }
    
    static
    {
        String locale = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        
        // For a locale such as de_CH the loop yields _de_CH.properties, then _de.properties, each
        // placed at index 0. It ends by placing .properties first, so loading runs from generic to
        // specific.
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
        
        String baseName = ViewLayoutAction_LS.class.getName().replace('.', '/');
        
        ClassLoader loader = ViewLayoutAction_LS.class.getClassLoader();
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
                    // Layering keeps earlier files as defaults, so a TITLE in the most specific
                    // file found wins. An IOException only prints a message and keeps the layers
                    // already loaded.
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
                        // Closed in every case, with close failures ignored.
                        resource.close();
                    }
                    catch (IOException ignore) {}
                }
            }
        }
    
        // Gives the lookup below an empty bundle when no candidate resource exists.
        if (bundle == null)
        {
            bundle = new Properties();
        }
    
        TITLE = getLocalizedMessage("TITLE", bundle);
    }

    static final String TITLE;
}
