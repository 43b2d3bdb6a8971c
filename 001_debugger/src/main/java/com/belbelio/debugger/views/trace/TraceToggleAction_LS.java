package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds the localized toggle tooltips, resolved once at class initialization.
 */
class TraceToggleAction_LS
{
    //////////////////////////////////////////////////////////////////////////
    //                          Message Definitions                         //

    static final String SHOWING_FUNCTIONS;
    static final String SHOWING_INSTRUCTIONS;

    /**
     * Initialize the used resource bundle.
     */
    static
    {
        String root = TraceToggleAction_LS.class.getName().replace('.', '/');
        StringBuilder filename = new StringBuilder();
        String locale = Locale.getDefault().toString();
        // Suffixes are gathered from least to most specific. For "en_US" that is "_en.properties"
        // then "_en_US.properties", with the base ".properties" inserted first afterwards.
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
        ClassLoader loader = TraceToggleAction_LS.class.getClassLoader();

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
                // Each found file takes the previous as defaults, so the most specific locale wins
                // and missing keys fall back.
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

        // If no file was found, an empty set makes lookups return the warning text instead of
        // null.
        if (properties == null)
            properties = new Properties();

        SHOWING_FUNCTIONS = getLocalizedMessage("SHOWING_FUNCTIONS", properties);
        SHOWING_INSTRUCTIONS = getLocalizedMessage("SHOWING_INSTRUCTIONS", properties);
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
        // A missing key yields a visible warning naming the key and this class.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceToggleAction_LS.class.getName());
    }
}
