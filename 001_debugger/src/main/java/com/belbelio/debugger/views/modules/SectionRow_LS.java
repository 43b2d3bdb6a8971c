/*
 * Provides the localized loaded and not-loaded labels for section rows, loading them once when the
 * class is first initialized. Resource files named after the class are read from least to most
 * locale-specific, and each becomes the defaults of the next, so the most specific definition of a
 * key is found first.
 */
package com.belbelio.debugger.views.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SectionRow_LS
{
    static final String LOADED;
    static final String NOT_LOADED;

    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Most general suffix first; more specific variants are loaded later and take precedence
        while (true)
        {
            // Locale "pt_BR" produces, after the base name is prepended, ".properties",
            // "_pt.properties" and "_pt_BR.properties".
            variants.add(0, "_" + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            if (lastSeparator == -1) break;
            nl = nl.substring(0, lastSeparator);
        }
        variants.add(0, ".properties");

        String root = SectionRow_LS.class.getName().replace('.', '/');
        ClassLoader loader = SectionRow_LS.class.getClassLoader();
        Properties props = null;

        for (String extension : variants)
        {
            String variant = root + extension;
            InputStream input = loader != null ? loader.getResourceAsStream(variant)
                    : ClassLoader.getSystemResourceAsStream(variant);
            // Absent files are skipped, so any subset of the variants may exist.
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
                    // The stream is closed whether or not loading succeeded; a failure to close is
                    // ignored.
                    input.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        if (props == null) props = new Properties();

        LOADED = getLocalizedMessage("LOADED", props);
        NOT_LOADED = getLocalizedMessage("NOT_LOADED", props);
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // getProperty walks the defaults chain before using the warning text.
        return properties.getProperty(key,
                "Warning: Missing message for " + key + " in: " + SectionRow_LS.class.getName());
    }
}
