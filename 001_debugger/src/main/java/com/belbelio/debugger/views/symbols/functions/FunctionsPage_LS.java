package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * The Functions page's localisation strings read from
 * {@code "FunctionsPage_LS.properties"} and its locale variants.
 */
class FunctionsPage_LS
{

    /**
     * Runs once, on first use of the class. REFRESH_TOOLTIP is fixed from the default locale at
     * that moment and does not follow later locale changes.
     */
    static
    {
        // Build the list of resource names, from most general to most locale specific.
        String resourceName = FunctionsPage_LS.class.getName().replace('.', '/');
        String localeName = Locale.getDefault().toString();
        ArrayList<String> resourceNames = new ArrayList<String>(4);
        for (;;)
        {
            // Example: for locale en_GB the list ends as ".properties", "_en.properties",
            // "_en_GB.properties", so the files load from general to specific.
            resourceNames.add(0, "_" + localeName + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int underscore = localeName.lastIndexOf('_');
            if (underscore != -1)
            {
                localeName = localeName.substring(0, underscore);
            }
            else
            {
                resourceNames.add(0, ".properties"); //$NON-NLS-1$
                break;
            }
        }

        ClassLoader loader = FunctionsPage_LS.class.getClassLoader();
        InputStream is = null;
        Properties properties = null;
        Iterator<String> nameIter = resourceNames.iterator();
        String resName;
        while (nameIter.hasNext())
        {
            // Builds a resource path such as
            // com/belbelio/debugger/views/symbols/functions/FunctionsPage_LS_en.properties. A null
            // class loader falls back to the system loader, and missing files are skipped.
            resName = resourceName + nameIter.next();
            is = loader != null ? loader.getResourceAsStream(resName) : ClassLoader.getSystemResourceAsStream(resName);
            if (is != null)
            {
                try
                {
                    // Each more specific file falls back to the previously loaded ones.
                    properties = new Properties(properties);
                    properties.load(is);
                }
                catch (IOException e)
                {
                    // The error is only printed, and the remaining files still load.
                    System.err.println("Error: Unable to load resource bundle: " + resName); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                        is = null;
                    }
                    catch (IOException e)
                    {
                        // Ignore error.
                    }
                }
            }
        }

        // When no file is found, an empty set makes every lookup fall back to the warning text.
        if (properties == null)
        {
            properties = new Properties();
        }

        REFRESH_TOOLTIP = getLocalizedMessage("REFRESH_TOOLTIP", properties); //$NON-NLS-1$
    }

    /**
     * Looks up a message, providing a default return when it is missing.
     * 
     * @param key
     *            message key.
     * @param properties
     *            the properties to look the message up in.
     * @return the message or a default message.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties)
    {
        // Never returns null. A missing key yields a warning string naming the key and this class.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + //$NON-NLS-1$ //$NON-NLS-2$
                FunctionsPage_LS.class.getName());
    }

    /**
     * Refresh action tool tip
     */
    static final String REFRESH_TOOLTIP;

}
