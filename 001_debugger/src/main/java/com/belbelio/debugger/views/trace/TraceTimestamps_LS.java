package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds the localized trace sync strings, resolved once at class initialization.
 */
class TraceTimestamps_LS
{
    //////////////////////////////////////////////////////////////////////////
    //                          Message Definitions                         //

    static final String TRACE_SYNC_NAME;
    static final String TRACE_SYNC_PROGRESS;

    /**
     * Initialize the used resource bundle.
     */
    static
    {
        String root = TraceTimestamps_LS.class.getName().replace('.', '/');
        StringBuilder filename = new StringBuilder();
        String locale = Locale.getDefault().toString();
        // Suffixes are collected from least to most specific. For "en_US": "_en.properties", then
        // "_en_US.properties". The base name is put first below.
        ArrayList<String> entries = new ArrayList<String>(4);
        do
        {
            filename.setLength(0);
            filename.append('_');
            filename.append(locale);
            filename.append(".properties");
            entries.add(0, filename.toString());
            int p = locale.lastIndexOf('_');
            // stop when no separator is left
            if (p == -1)
                break;
            locale = locale.substring(0, p);
        } while (true);

        entries.add(0, ".properties");

        InputStream input = null;
        Properties properties = null;
        ClassLoader loader = TraceTimestamps_LS.class.getClassLoader();

        for (Iterator<String> entry = entries.iterator(); entry.hasNext();)
        {
            filename.setLength(0);
            filename.append(root);
            filename.append(entry.next());
            filename.trimToSize();
            locale = filename.toString();

            if (loader != null)
                input = loader.getResourceAsStream(locale);
            else
                input = ClassLoader.getSystemResourceAsStream(locale);

            if (input == null)
                continue;

            try
            {
                // Chaining each file onto the previous one lets specific locales override keys
                // while falling back to broader files for the rest.
                properties = new Properties(properties);
                properties.load(input);
            }
            catch (IOException e1)
            {
                System.err.println("Error: Unable to load resource bundle: " + locale);
            }
            finally
            {
                try
                {
                    input.close();
                }
                catch (IOException e2)
                {
                    // Ignore
                }
            }
        }

        // If no file was found, every message becomes the warning text rather than null.
        if (properties == null)
            properties = new Properties();

        TRACE_SYNC_NAME = getLocalizedMessage("TRACE_SYNC_NAME", properties);
        TRACE_SYNC_PROGRESS = getLocalizedMessage("TRACE_SYNC_PROGRESS", properties);
    }

    /**
     * Helper method to look up a message in a resource bundle.
     * <p>
     * If the key is not found a simple message detailing this is returned.
     * </p>
     * @param key The message key.
     * @param properties The resource bundle.
     * @return The message associated with the key, or a warning naming the missing key.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A missing key produces a warning naming the key and class.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceTimestamps_LS.class.getName());
    }
}
