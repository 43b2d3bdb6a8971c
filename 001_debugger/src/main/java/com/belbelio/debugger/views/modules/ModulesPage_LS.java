/*
 * Loads the localized tooltip text for the Modules page once, when the class is initialized, from
 * properties resources named after the class. Candidate files are read from the base file to the
 * most locale-specific one, each layered over the previous, so a lookup finds the most specific
 * value present and otherwise falls back.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModulesPage_LS
{
    static final String MODULES_REFRESH_TOOLTIP;

    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Most general suffix first; more specific variants are loaded later and take precedence
        while (true)
        {
            // For the locale "en_US" this loop yields "_en.properties" then "_en_US.properties";
            // each prefix is inserted at index 0, so the shorter one ends up first.
            variants.add(0, "_" + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) break;
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");

        String root = ModulesPage_LS.class.getName().replace('.', '/');
        ClassLoader loader = ModulesPage_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : variants)
        {
            String variant = root + extension;
            InputStream input = loader != null ? loader.getResourceAsStream(variant)
                    : ClassLoader.getSystemResourceAsStream(variant);
            if (input == null) continue;

            try
            {
                // The previous layer becomes the defaults of the new one; if no file is found,
                // props stays null and is replaced below.
                props = new Properties(props);
                props.load(input);
            }
            catch (IOException e)
            {
                System.err.println("Error: Unable to load resource bundle: " + variant);
            }
            finally
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        if (props == null) props = new Properties();

        MODULES_REFRESH_TOOLTIP = getLocalizedMessage("MODULES_REFRESH_TOOLTIP", props);
    }

    /**
     * Searches the whole default chain; a missing key yields a warning string naming this class
     * instead of null.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key,
                "Warning: Missing message for " + key + " in: " + ModulesPage_LS.class.getName());
    }
}
