/*
 * Supplies the Modules view's default message and name, read once during class initialization from
 * properties resources found next to this class. Later, more locale-specific files are layered
 * over earlier ones via the defaults chain of Properties, so lookup prefers the most specific file
 * that defines a key.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModulesView_LS
{
    static final String DEFAULT_MSG;
    
    static final String NAME;

    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Most general suffix first; more specific variants are loaded later and take precedence
        while (true)
        {
            // For a bare language locale such as "de" the loop runs once and adds
            // "_de.properties"; the base name is then put in front.
            variants.add(0, "_" + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) break;
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");

        String root = ModulesView_LS.class.getName().replace('.', '/');
        ClassLoader loader = ModulesView_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : variants)
        {
            String variant = root + extension;
            InputStream input = loader != null ? loader.getResourceAsStream(variant)
                    : ClassLoader.getSystemResourceAsStream(variant);
            if (input == null) continue;

            try
            {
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

        // When no resource file is found at all, an empty Properties makes both keys fall back to
        // warning text.
        if (props == null) props = new Properties();

        DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", props);
        NAME = getLocalizedMessage("NAME", props);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The warning default names the key and this class, so a missing entry yields readable
        // text rather than null.
        return properties.getProperty(key,
                "Warning: Missing message for " + key + " in: " + ModulesView_LS.class.getName());
    }
}
