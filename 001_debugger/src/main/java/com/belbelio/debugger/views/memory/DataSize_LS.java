/*
 * Supplies the two localized patterns that DataSize uses for its labels, FORMAT and ONE_FORMAT.
 * They are loaded once, when the class initializes, from properties files named after this class,
 * going from the plain file up to the full locale, and later files override earlier ones.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Locality Support for MemoryPanel data size formatters
 */
class DataSize_LS
{

    static final String FORMAT;
    /**
     * Pattern used only when the size is one byte, so the singular wording can differ.
     */
    static final String ONE_FORMAT;

    static 
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> fileExtensions = new ArrayList<String>(4);
        for (;;)
        {
            fileExtensions.add(0, '_' + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index == -1) break;
            nl = nl.substring(0,index);
        }
        fileExtensions.add(0, ".properties");

        String className = DataSize_LS.class.getName().replace('.','/');
        ClassLoader loader = DataSize_LS.class.getClassLoader();
        Properties properties = null;

        for (String fileExtension : fileExtensions)
        {
            String resourceName = className + fileExtension;
            InputStream in = (loader != null ? loader.getResourceAsStream(resourceName) : ClassLoader.getSystemResourceAsStream(resourceName));
            // Missing files are skipped; if none exist, both patterns become the warning text.
            if (in == null) continue;
            try
            {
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
        // A missing key gives the warning message rather than null, so MessageFormat always
        // receives a pattern.
        FORMAT = getLocalizedMessage("FORMAT", properties);
        ONE_FORMAT = getLocalizedMessage("ONE_FORMAT", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataSize_LS.class.getName());
    }

    /**
     * Returns the constant's name, such as BYTE_4, not the localized label.
     */
    static final String toString(DataSize which)
    {
        return which.name();
    }

}
