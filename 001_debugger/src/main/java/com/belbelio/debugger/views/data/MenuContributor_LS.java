/*
 * Loads the menu labels from properties files stored next to this class when the class is
 * initialised. It tries the base file first, then ever more specific files for the default locale.
 * Each loaded file is layered over the earlier ones, so the more specific entries win. Each label
 * is then read once into a static constant.
 */
package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class MenuContributor_LS
{

    static final String MENU_COPY;
    static final String MENU_LINKED_TABLE;
    static final String MENU_REVERSED_LINKED_TABLE;
    static final String MENU_SELECT_ALL;

    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> candidateLocales = new ArrayList<String>(4);

        /* Build the list of localized properties files */
        while (true)
        {
            // Example: for locale "en_US" the final list is ".properties", "_en.properties",
            // "_en_US.properties", least specific first.
            candidateLocales.add(0, "_" + nl + ".properties");
            int i = nl.lastIndexOf('_');
            if (i == -1)
            {
                break;
            }
            nl = nl.substring(0, i);
        }
        candidateLocales.add(0, ".properties");

        // Resource names are this class's path plus a suffix, e.g.
        // "com/belbelio/debugger/views/data/MenuContributor_LS.properties".
        String resourceBase = MenuContributor_LS.class.getName().replace('.', '/');
        ClassLoader loader = MenuContributor_LS.class.getClassLoader();

        Properties properties = null;
        for (Iterator<String> ii = candidateLocales.iterator(); ii.hasNext();)
        {
            String localeSuffix = ii.next();
            String resource = resourceBase + localeSuffix;

            InputStream stream;
            if (loader != null)
            {
                stream = loader.getResourceAsStream(resource);
            }
            else
            {
                // With no class loader for this class, the system loader is asked instead.
                stream = ClassLoader.getSystemResourceAsStream(resource);
            }

            if (stream != null)
            {
                try
                {
                    Properties previous = properties;
                    // The earlier files become defaults, so a key missing here is looked up in the
                    // less specific files; if load fails, the new layer still falls back to them.
                    properties = new Properties(previous);
                    properties.load(stream);
                } catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                }
                finally
                {
                    try
                    {
                        stream.close();
                    } catch (IOException e)
                    {
                        // Nothing we can do
                    }
                }
            }
        }

        // When no file is found, an empty set makes every label the warning text built below.
        if (properties == null)
        {
            properties = new Properties();
        }

        MENU_COPY = getLocalizedMessage("MENU_COPY", properties);
        MENU_LINKED_TABLE = getLocalizedMessage("MENU_LINKED_TABLE", properties);
        MENU_REVERSED_LINKED_TABLE = getLocalizedMessage("MENU_REVERSED_LINKED_TABLE", properties);
        MENU_SELECT_ALL = getLocalizedMessage("MENU_SELECT_ALL", properties);
    }

    /**
     * A missing key yields a visible warning string rather than null, so every label constant is
     * non-null.
     */
    private static final String getLocalizedMessage(String key_, Properties properties_)
    {
        return properties_.getProperty(key_,
                "Warning: Missing message for " + key_ + " in: " + MenuContributor_LS.class.getName());
    }
}
