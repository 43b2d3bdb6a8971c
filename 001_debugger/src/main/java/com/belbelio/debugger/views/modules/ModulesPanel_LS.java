/*
 * Resolves the Modules panel's node state tag and panel type name at class initialization from the
 * class's properties resources. Files go from the bare ".properties" to the fullest locale suffix,
 * each new Properties using the last as its defaults, so more specific values win and missing ones
 * fall back.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModulesPanel_LS
{
    static final String NODE_STATE_TAG;
    
    static final String PANEL_TYPE_NAME;

    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Most general suffix first; more specific variants are loaded later and take precedence
        while (true)
        {
            // With a default locale of "fr_CA" the list ends as ".properties", "_fr.properties",
            // "_fr_CA.properties", because each shorter prefix is inserted in front.
            variants.add(0, "_" + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) break;
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");

        String root = ModulesPanel_LS.class.getName().replace('.', '/');
        ClassLoader loader = ModulesPanel_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : variants)
        {
            String variant = root + extension;
            // A null class loader means the class came from the bootstrap loader, so the system
            // loader is searched instead.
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
                // On a read error the new layer, possibly partly filled, stays in the chain and
                // the next file is still tried.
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

        NODE_STATE_TAG = getLocalizedMessage("NODE_STATE_TAG", props);
        PANEL_TYPE_NAME = getLocalizedMessage("PANEL_TYPE_NAME", props);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key,
                "Warning: Missing message for " + key + " in: " + ModulesPanel_LS.class.getName());
    }
}
