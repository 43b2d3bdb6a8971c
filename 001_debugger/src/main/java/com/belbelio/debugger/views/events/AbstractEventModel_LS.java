package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds the localized progress text shown while trace pages are requested.
 */
class AbstractEventModel_LS
{
    private static final String RESOURCE_BUNDLE_NAME = AbstractEventModel_LS.class.getName();

    static final String UPDATING_TRACE;

    static
    {
        Properties properties = null;
        // Generate the search list for the resource bundle files.
        ArrayList<String> search = new ArrayList<String>(4);
        String suffix = ".properties"; //$NON-NLS-1$
        // Default locale string, for example "de_DE", which gives "_de" and "_de_DE" candidates.
        String locale = Locale.getDefault().toString();
        while (true)
        {
            search.add(0, "_" + locale + suffix); //$NON-NLS-1$
            int n = locale.lastIndexOf('_');
            if (n == -1) break;
            locale = locale.substring(0, n);
        }
        // The unsuffixed file goes first so every localized file layers over it.
        search.add(0, suffix);
        // Process the files in the search list to 'patch' the 'properties' object with successive localisations.
        String base = RESOURCE_BUNDLE_NAME.replace('.', '/');
        ClassLoader loader = AbstractEventModel_LS.class.getClassLoader();
        for (Iterator<String> i = search.iterator(); i.hasNext(); )
        {
            String s = base + i.next();
            // The system loader is used when this class reports no loader.
            InputStream is = loader != null ? loader.getResourceAsStream(s) : ClassLoader.getSystemResourceAsStream(s);
            if (is != null)
            {
                try
                {
                    // If load() throws, the empty or partial new layer remains, with the earlier
                    // files as its defaults.
                    properties = new Properties(properties); // Each additional properties file patches the previous one.
                    properties.load(is);
                }
                catch (IOException exception)
                {
                    System.err.println("Error: Unable to load resource bundle: " + s); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException exception)
                    {
                        // Ignore IO exceptions as they are not serious.
                    }
                }
            }
        }
        // Reached only when none of the candidate files exists.
        if (properties == null)
        {
            properties = new Properties(); // Never return null, otherwise we cannot use this class to see what is missing.
        }
        // Use a warning message as the value if a key is missing so that what is missing can be seen.
        UPDATING_TRACE = getLocalizedMessage("UPDATING_TRACE", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A missing key returns warning text naming the key, never null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RESOURCE_BUNDLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

} // end AbstractEventModel_LS class
