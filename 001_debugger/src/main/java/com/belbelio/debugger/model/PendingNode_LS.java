/*
 * Reads the two localized strings used by the placeholder node when the class is initialized, from
 * properties resources that share this class's name and package. Suffixes derived from the default
 * locale are tried from least to most specific. Every resource that exists becomes a new layer
 * over the earlier ones, so specific entries override general ones. Each key is then copied to a
 * static final string, with a warning text naming the key and class for any key no resource
 * defines.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class PendingNode_LS
{
    static final String PLACEHOLDER_NAME;
    static final String PLACEHOLDER_TOOLTIP;

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The defaults chain is searched as well, so a key missing from the most specific file is
        // taken from a more general one.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + PendingNode_LS.class.getName());
    }

    static
    {
        final String lsSuffix = ".properties";
        final String restartSuffix = "_";
        String nl = Locale.getDefault().toString();
        final ArrayList<String> lsSuffixList = new ArrayList<>(4);
        // Start with the most explicit
        lsSuffixList.add(0, restartSuffix + nl + lsSuffix);
        // For a locale of it_IT the finished list is .properties, _it.properties,
        // _it_IT.properties; each trimmed segment is inserted at index 0.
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
        final String packageName = PendingNode_LS.class.getName();
        final String name = packageName.replace('.', '/');
        final ClassLoader loader = PendingNode_LS.class.getClassLoader();
        InputStream stream;
        for (final String lsResourceSuffix : lsSuffixList)
        {
            final String resourcePath = name + lsResourceSuffix;
            // A class loaded by the bootstrap loader has a null loader, so the system class loader
            // is used instead.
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
                    // The layer is created before load, so a read error still leaves it, partly
                    // filled, in the chain.
                    localizeSettings = new Properties(localizeSettings);
                    localizeSettings.load(stream);
                }
                catch (IOException ex)
                {
                    System.err.println("Error: Unable to load resource bundle: " + resourcePath);
                }
                finally
                {
                    try
                    {
                        // Closing happens whether or not loading failed; an error while closing is
                        // ignored.
                        stream.close();
                        stream = null;
                    }
                    catch (final IOException dontCare)
                    {
                    }
                }
            }
        }
        // When no resource exists, an empty Properties makes both constants below their warning
        // texts.
        if (null == localizeSettings)
        {
            localizeSettings = new Properties();
        }
        PLACEHOLDER_NAME = getLocalizedMessage("PLACEHOLDER_NAME", localizeSettings);
        PLACEHOLDER_TOOLTIP = getLocalizedMessage("PLACEHOLDER_TOOLTIP", localizeSettings);
    }

}
