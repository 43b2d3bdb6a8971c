/*
 * Resolves the refresh button tooltip once, when the class is first used. It reads properties
 * files named after this class from the least to the most locale-specific and layers each over the
 * last. A key that is absent from every file yields a warning text naming it.
 */
package com.belbelio.debugger.views.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TargetPage_LS
{

    static final String TARGET_REFRESH_TOOLTIP;
    
    private static final String getLocalizedMessage(String name, Properties properties)
    {
        // The default argument is built on every call but is only returned when neither this set
        // nor its chained defaults hold the key.
        return properties.getProperty(
            name,
            new StringBuilder("Warning: Missing message for ") //$NON-NLS-1$
                
                .append(name)
                .append(" in: ") //$NON-NLS-1$
                .append(TargetPage_LS.class.getName())
                .toString()
        );
    }
    
    static
    {
        String bundleName = TargetPage_LS.class.getName();
        String locale = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);
        
        // For a default locale of de_CH the list grows to .properties, _de.properties,
        // _de_CH.properties; the loop ends only when no underscore remains in the trimmed locale.
        while (true)
        {
            suffixList.add(0, "_" + locale + ".properties");  //$NON-NLS-1$//$NON-NLS-2$

            int locationSeparator = locale.lastIndexOf('_');
            
            if (locationSeparator == -1)
            {
                suffixList.add(0, ".properties"); //$NON-NLS-1$

                String resourceName = bundleName.replace('.', '/');
                ClassLoader loader = TargetPage_LS.class.getClassLoader();
                Properties properties = null;
                
                for (String key : suffixList)
                {
                    String name = resourceName + key;
                    InputStream stream = loader != null
                        ? loader.getResourceAsStream(name)
                        : ClassLoader.getSystemResourceAsStream(name);
                    
                    if (stream != null)
                    {
                        try
                        {
                            // Chaining the earlier set as defaults is what lets _de_CH entries
                            // override _de and base entries.
                            properties = new Properties(properties);
                            properties.load(stream);
                        }
                        catch (IOException exception)
                        {
                            System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                        }
                        finally
                        {
                            try
                            {
                                stream.close();
                            }
                            catch (IOException ignored_ioe)
                            {
                            }
                        }
                    }
                }
                
                // Leaves an empty set when no candidate file was found, so the tooltip becomes the
                // warning text.
                if (properties == null)
                    properties = new Properties();

                TARGET_REFRESH_TOOLTIP = getLocalizedMessage("TARGET_REFRESH_TOOLTIP", properties); //$NON-NLS-1$
                break;
            }
            
            locale = locale.substring(0, locationSeparator);
        }
    }
}
