/*
 * Resolves the localized title for the data size action when the class initializes, reading
 * properties files named after this class and exposing the result as TITLE.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Locality Support for DataSizeAction
 */
class DataSizeAction_LS
{

    static final String TITLE;

    static 
    {
        // Default locale string such as de_CH; each pass of the loop strips one
        // underscore-separated segment.
        String nl = Locale.getDefault().toString();
        ArrayList<String> fileExtensions = new ArrayList<String>(4);
        for (;;)
        {
            fileExtensions.add(0, '_' + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index == -1) break;
            nl = nl.substring(0,index);
        }
        // The base file is placed first, so it loads first and sits at the bottom of the fallback
        // chain.
        fileExtensions.add(0, ".properties");

        String className = DataSizeAction_LS.class.getName().replace('.','/');
        ClassLoader loader = DataSizeAction_LS.class.getClassLoader();
        Properties properties = null;

        for (String fileExtension : fileExtensions)
        {
            String resourceName = className + fileExtension;
            // Classes with a null loader are looked up through the system loader instead.
            InputStream in = (loader != null ? loader.getResourceAsStream(resourceName) : ClassLoader.getSystemResourceAsStream(resourceName));
            if (in == null) continue;
            try
            {
                // Layered over the previous set. If load fails partway, the partial set is kept
                // and earlier files still serve as defaults.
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
        
        if (properties == null) properties = new Properties();
        TITLE = getLocalizedMessage("TITLE", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataSizeAction_LS.class.getName());
    }

}
