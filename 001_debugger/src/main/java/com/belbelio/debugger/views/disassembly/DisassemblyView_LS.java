package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds localized strings, loaded once during class initialization from properties files stored
 * beside this class.
 */
class DisassemblyView_LS
{
    private static final String RESOURCE_BUNDLE_NAME = DisassemblyView_LS.class.getName();

    static final String NAME;
    static final String DEFAULT_MSG;

    static
    {
        Properties properties = null;
        // Generate the search list for the resource bundle files.
        ArrayList<String> search = new ArrayList<String>(4);
        String suffix = ".properties"; //$NON-NLS-1$
        // A locale such as "en_GB" gives the search list ".properties", "_en.properties",
        // "_en_GB.properties", from most general to most specific.
        String locale = Locale.getDefault().toString();
        while (true)
        {
            // Inserting at index 0 puts shorter locale forms ahead of longer ones.
            search.add(0, "_" + locale + suffix); //$NON-NLS-1$
            int n = locale.lastIndexOf('_');
            if (n == -1) break;
            locale = locale.substring(0, n);
        }
        search.add(0, suffix);
        // Process the files in the search list to 'patch' the 'properties' object with successive localisations.
        String base = RESOURCE_BUNDLE_NAME.replace('.', '/');
        ClassLoader loader = DisassemblyView_LS.class.getClassLoader();
        for (Iterator<String> i = search.iterator(); i.hasNext(); )
        {
            String s = base + i.next();
            // getClassLoader() returns null under the bootstrap loader, so the system loader is
            // used instead.
            InputStream is = loader != null ? loader.getResourceAsStream(s) : ClassLoader.getSystemResourceAsStream(s);
            if (is != null)
            {
                try
                {
                    // Later, more specific files take precedence. A load that fails partway still
                    // leaves this new layer in place, possibly partly filled.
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
        // Still null when no file was found for any entry in the search list.
        if (properties == null)
        {
            properties = new Properties(); // Never return null, otherwise we cannot use this class to see what is missing.
        }
        // Use a warning message as the value if a key is missing so that what is missing can be seen.
        DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", properties); //$NON-NLS-1$
        NAME = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A missing key yields a warning naming the key and bundle, never null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RESOURCE_BUNDLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

} // end DisassemblyView_LS class
