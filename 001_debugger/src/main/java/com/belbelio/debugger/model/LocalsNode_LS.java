/*
 * Reads the two localized strings for the locals node when the class is initialized, from
 * properties resources named after this class in its package. The default locale yields a list of
 * suffixes that are loaded from least to most specific, each loaded layer taking the previous one
 * as its defaults. Each key then becomes a static final string, with a warning text naming the key
 * and class when no resource defines it.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class LocalsNode_LS
{
    static final String LOCALS;
    static final String LOCAL_VARIABLES;

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // getProperty searches the defaults chain too, so the most specific resource with the key
        // supplies it.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + LocalsNode_LS.class.getName());
    }

    static
    {
        final String lsSuffix = ".properties";
        final String restartSuffix = "_";
        String nl = Locale.getDefault().toString();
        final ArrayList<String> lsSuffixList = new ArrayList<>(4);
        // Start with the most explicit
        lsSuffixList.add(0, restartSuffix + nl + lsSuffix);
        // For a locale of fr_CA the list becomes _fr.properties, _fr_CA.properties, with
        // .properties put ahead of both just after the loop.
        int index = nl.lastIndexOf('_');
        while (index != -1)
        {
            nl = nl.substring(0, index);
            lsSuffixList.add(0, restartSuffix + nl + lsSuffix);
            index = nl.lastIndexOf('_');
        }
        // This is the default
        lsSuffixList.add(0, lsSuffix);
        // Iterate over the possibles and load when the resources exist
        Properties localizeSettings = null;
        final String packageName = LocalsNode_LS.class.getName();
        final String name = packageName.replace('.', '/');
        final ClassLoader loader = LocalsNode_LS.class.getClassLoader();
        InputStream stream;
        for (final String lsResourceSuffix : lsSuffixList)
        {
            final String resourcePath = name + lsResourceSuffix;
            // A null loader means the bootstrap loader, so the system class loader is used.
            if (null != loader)
            {
                stream = loader.getResourceAsStream(resourcePath);
            }
            else
            {
                stream = ClassLoader.getSystemResourceAsStream(resourcePath);
            }
            if (null != stream)
            {
                try
                {
                    // Each resource found wraps the layers before it, so its keys take precedence;
                    // absent suffixes are skipped.
                    localizeSettings = new Properties(localizeSettings);
                    localizeSettings.load(stream);
                }
                catch (IOException ex)
                {
                    // The new layer stays in the chain with any entries read so far, and the next
                    // suffix is still tried.
                    System.err.println("Error: Unable to load resource bundle: " + resourcePath);
                }
                finally
                {
                    try
                    {
                        stream.close();
                        stream = null;
                    }
                    catch (final IOException dontCare)
                    {
                    }
                }
            }
        }
        // With no resource loaded, each constant below falls back to its warning text.
        if (null == localizeSettings)
        {
            localizeSettings = new Properties();
        }
        LOCALS = getLocalizedMessage("LOCALS", localizeSettings);
        LOCAL_VARIABLES = getLocalizedMessage("LOCAL_VARIABLES", localizeSettings);
    }

}
