package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds the localized "no disassembly" messages, resolved once when the class is first used.
 */
class Disassembly_LS
{
    private static final String RESOURCE_BUNDLE_NAME = Disassembly_LS.class.getName();

    static final String NO_DISASSEMBLY;
    static final String NO_DISASSEMBLY_WITH_CAUSE;

    static
    {
        Properties properties = null;
        // Generate the search list for the resource bundle files.
        ArrayList<String> search = new ArrayList<String>(4);
        String suffix = ".properties"; //$NON-NLS-1$
        // A variant such as "fr_FR_EURO" is trimmed one '_' segment at a time, so every shorter
        // form gets its own file name.
        String locale = Locale.getDefault().toString();
        while (true)
        {
            search.add(0, "_" + locale + suffix); //$NON-NLS-1$
            int n = locale.lastIndexOf('_');
            if (n == -1) break;
            locale = locale.substring(0, n);
        }
        // The plain file with no suffix is tried first and acts as the base layer.
        search.add(0, suffix);
        // Process the files in the search list to 'patch' the 'properties' object with successive localisations.
        String base = RESOURCE_BUNDLE_NAME.replace('.', '/');
        ClassLoader loader = Disassembly_LS.class.getClassLoader();
        for (Iterator<String> i = search.iterator(); i.hasNext(); )
        {
            String s = base + i.next();
            // Falls back to the system loader when this class has no class loader.
            InputStream is = loader != null ? loader.getResourceAsStream(s) : ClassLoader.getSystemResourceAsStream(s);
            if (is != null)
            {
                try
                {
                    // The previous layer becomes the defaults, so keys absent here still resolve
                    // from earlier files.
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
        // No resource file matched any candidate name.
        if (properties == null)
        {
            properties = new Properties(); // Never return null, otherwise we cannot use this class to see what is missing.
        }
        // Use a warning message as the value if a key is missing so that what is missing can be seen.
        NO_DISASSEMBLY = getLocalizedMessage("NO_DISASSEMBLY", properties); //$NON-NLS-1$
        NO_DISASSEMBLY_WITH_CAUSE = getLocalizedMessage("NO_DISASSEMBLY_WITH_CAUSE", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // Missing keys show a visible warning text rather than null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RESOURCE_BUNDLE_NAME); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

} // end Disassembly_LS class
