/*
 * Loads the localized prompt for the enumeration selection dialog once, when the class is first
 * initialised. Suffixes built from the default locale are tried from general to specific, for
 * example ".properties", "_en.properties", "_en_US.properties". Each file found is layered over
 * the earlier ones so that the most specific value wins, and a key found nowhere yields a warning
 * string.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings({"JavaDoc", "SameParameterValue"})
class EnumDialog_LS
{
    static final String MESSAGE;
    
    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<>(4);
        
        for (;;)
        {
            // Adding at the front keeps the list ordered from the general suffix to the specific
            // one once the locale parts run out.
            variants.add(0, '_' + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            
            if (lastSeparator == -1)
            {
                variants.add(0, ".properties");
                break;
            }
            
            nl = nl.substring(0, lastSeparator);
        }
        
        String root = EnumDialog_LS.class.getName().replace('.', '/');
        ClassLoader loader = EnumDialog_LS.class.getClassLoader();
        Properties props = null;
        
        for (String extension : variants)
        {
            String variant = root + extension;
            InputStream input;
            if (loader != null)
            {
                input = loader.getResourceAsStream(variant);
            }
            else
            {
                input = ClassLoader.getSystemResourceAsStream(variant);
            }
            
            if (input != null)
            {
                try
                {
                    // The previous layer becomes this one's defaults, so this file's keys take
                    // priority and its missing keys fall through.
                    props = new Properties(props);
                    
                    props.load(input);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + variant);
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
        
        // No bundle was found at all, so MESSAGE ends up as the warning text.
        if (props == null)
        {
            props = new Properties();
        }
        
        MESSAGE = getLocalizedMessage("MESSAGE", props);
    }
    
    /**
     * Retrieve an externalized string.
     *
     * @param key - Key of the string to retrieve.
     * @param properties - Properties file to be used when performing the lookup.
     * @return Message with this key or a failure message if not found.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The lookup falls through the chained defaults before the warning text is used.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + EnumDialog_LS.class.getName());
    }
}
