/*
 * Loads the localized title for the format action once, when the class initializes, from
 * properties files stored beside the class, and publishes it as TITLE.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Locality Support for DataFormatAction
 */
class DataFormatAction_LS
{

    static final String TITLE;

    static 
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> fileExtensions = new ArrayList<String>(4);
        for (;;)
        {
            // For locale en_US the finished list is .properties, _en.properties,
            // _en_US.properties: each suffix is inserted at the front, and then the base file goes
            // first.
            fileExtensions.add(0, '_' + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index == -1) break;
            nl = nl.substring(0,index);
        }
        fileExtensions.add(0, ".properties");

        String className = DataFormatAction_LS.class.getName().replace('.','/');
        ClassLoader loader = DataFormatAction_LS.class.getClassLoader();
        Properties properties = null;

        for (String fileExtension : fileExtensions)
        {
            String resourceName = className + fileExtension;
            // A class with a null loader is looked up through the system loader instead.
            InputStream in = (loader != null ? loader.getResourceAsStream(resourceName) : ClassLoader.getSystemResourceAsStream(resourceName));
            if (in == null) continue;
            try
            {
                // Each loaded file wraps the previous set as its defaults, so more specific files
                // override general keys and lookups fall back through the chain.
                properties = new Properties(properties);
                properties.load(in);
            }
            catch (IOException e)
            {
                System.err.println("Error: Unable to load resource bundle: " + resourceName);
            }
            finally
            {
                try
                { in.close(); }
                catch (IOException ignore) 
                {} // Ignore problems with close
            }
        }
        
        // If no file was found, an empty set makes the lookup return the warning text instead of
        // null.
        if (properties == null) properties = new Properties();
        TITLE = getLocalizedMessage("TITLE", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataFormatAction_LS.class.getName());
    }

}
