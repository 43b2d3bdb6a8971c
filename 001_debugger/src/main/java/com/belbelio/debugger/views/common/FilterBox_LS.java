/*
 * Loads the localized filter label once, when the class is first used, from properties files next
 * to this class on the classpath, with locale-specific files layered over the base file.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class FilterBox_LS
{
    static
    {
        // initialize from properties files
        Properties rproperties = null;
        String rbase = FilterBox_LS.class.getName().replace('.', '/');
        ClassLoader loader = FilterBox_LS.class.getClassLoader();

        String nl = Locale.getDefault().toString(); //$NON-NLS-1$
        ArrayList<String> resources = new ArrayList<String>(4);
        for (;;)
        {
            // Walks from the most specific locale suffix to the least and inserts each at the
            // front; for a default locale of en_US the list becomes _en.properties then
            // _en_US.properties, and the base .properties is later put before both.
            resources.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int i = nl.lastIndexOf('_');
            if (i == -1)
                break;
            nl = nl.substring(0, i);
        }
        resources.add(0, ".properties"); //$NON-NLS-1$

        for (String bundle : resources)
        {
            String resource = rbase + bundle;
            InputStream is = loader != null ? loader.getResourceAsStream(resource) : ClassLoader
                    .getSystemResourceAsStream(resource);
            if (is == null)
            {
                continue; // resource not available
            }
            try
            {
                // Each newly loaded file wraps the ones loaded before it as defaults, so later,
                // more specific files override keys and earlier ones supply any keys they lack.
                rproperties = new Properties(rproperties);
                rproperties.load(is);
            }
            catch (IOException e)
            {
                System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    /* ignored */
                }
            }
        }

        // load fallback
        if (rproperties == null)
        {
            // If no file was found, an empty table makes every lookup fall back to the warning
            // text.
            rproperties = new Properties();
        }

        // initialize resource bundle fields
        FILTER_LABEL = getLocalizedMessage("FILTER_LABEL", rproperties);
    }

    static final String FILTER_LABEL;

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: "
                + FilterBox_LS.class.getName());
    }
}
