/*
 * Reads the two localized strings used by the globals node when the class is initialized, from
 * properties resources named after this class in its package. Candidate suffixes are derived from
 * the default locale and loaded from least to most specific, each layer using the previous as its
 * defaults. Each key then becomes a static final string, and a key found nowhere yields a warning
 * text naming the key and class.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class GlobalsNode_LS
{
    static final String GLOBALS;
    static final String GLOBAL_VARIABLES;

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The lookup falls through the defaults chain, so the most specific resource holding the
        // key wins.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + GlobalsNode_LS.class.getName());
    }

    static
    {
        final String lsSuffix = ".properties";
        final String restartSuffix = "_";
        String nl = Locale.getDefault().toString();
        final ArrayList<String> lsSuffixList = new ArrayList<>(4);
        // Start with the most explicit
        lsSuffixList.add(0, restartSuffix + nl + lsSuffix);
        // For a locale of de_DE this yields .properties, _de.properties, _de_DE.properties, in
        // that order, once the default suffix is inserted below.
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
        final String packageName = GlobalsNode_LS.class.getName();
        final String name = packageName.replace('.', '/');
        final ClassLoader loader = GlobalsNode_LS.class.getClassLoader();
        InputStream stream;
        for (final String lsResourceSuffix : lsSuffixList)
        {
            final String resourcePath = name + lsResourceSuffix;
            // Without a class loader of its own the class falls back to the system class loader.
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
                    // Missing suffixes are skipped; every resource found wraps the earlier layers,
                    // so its keys override theirs.
                    localizeSettings = new Properties(localizeSettings);
                    localizeSettings.load(stream);
                }
                catch (IOException ex)
                {
                    // A partly read layer remains in the chain, and the remaining suffixes are
                    // still tried.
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
        // No resource found means every constant below becomes its warning text.
        if (null == localizeSettings)
        {
            localizeSettings = new Properties();
        }
        GLOBALS = getLocalizedMessage("GLOBALS", localizeSettings);
        GLOBAL_VARIABLES = getLocalizedMessage("GLOBAL_VARIABLES", localizeSettings);
    }

}
