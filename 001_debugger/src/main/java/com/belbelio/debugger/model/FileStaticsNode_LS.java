/*
 * Reads the ten localized strings this class exposes once, when the class is initialized, from
 * properties resources that sit in its package and are named after it. The static block builds
 * candidate resource suffixes from the default locale and loads every one that exists. Each loaded
 * resource is layered on top of the ones before it as its defaults. Each key is then copied into a
 * static final string. A key found in no resource resolves to a warning text that names the key
 * and this class.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class FileStaticsNode_LS
{
    static final String D_OF_D_FILES;
    static final String FILTER_ALL_MENU_ITEM;
    static final String FILTER_ALL_NODE_NAME;
    static final String FILTER_ALL_TOOLTIP;
    static final String FILTER_CURRENT_MENU_ITEM;
    static final String FILTER_CURRENT_NODE_NAME;
    static final String FILTER_CURRENT_TOOLTIP;
    static final String FILTER_POPULATED_MENU_ITEM;
    static final String FILTER_POPULATED_NODE_NAME;
    static final String FILTER_POPULATED_TOOLTIP;

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // Properties.getProperty also searches the chain of default Properties, so a key comes
        // from the most specific loaded resource that has it. Absent from all of them, the call
        // returns the warning text rather than null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FileStaticsNode_LS.class.getName());
    }

    static
    {
        final String lsSuffix = ".properties";
        final String restartSuffix = "_";
        String nl = Locale.getDefault().toString();
        final ArrayList<String> lsSuffixList = new ArrayList<>(4);
        // Start with the most explicit
        lsSuffixList.add(0, restartSuffix + nl + lsSuffix);
        // Each pass trims one trailing segment and inserts at index 0. For a default locale of
        // en_US the list ends as .properties, _en.properties, _en_US.properties, with the least
        // specific first.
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
        final String packageName = FileStaticsNode_LS.class.getName();
        // Turns the class name into a resource path such as
        // com/belbelio/debugger/model/FileStaticsNode_LS, to which each suffix is appended.
        final String name = packageName.replace('.', '/');
        final ClassLoader loader = FileStaticsNode_LS.class.getClassLoader();
        InputStream stream;
        for (final String lsResourceSuffix : lsSuffixList)
        {
            final String resourcePath = name + lsResourceSuffix;
            // A null class loader stands for the bootstrap loader, so the system class loader is
            // asked instead.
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
                    // The new layer takes the layers loaded earlier as its defaults, so later,
                    // more specific files override earlier ones key by key. Suffixes with no
                    // resource are skipped.
                    localizeSettings = new Properties(localizeSettings);
                    localizeSettings.load(stream);
                }
                catch (IOException ex)
                {
                    // The layer created above stays in the chain with whatever entries were read
                    // before the failure, and loading goes on with the next suffix.
                    System.err.println("Error: Unable to load resource bundle: " + resourcePath);
                }
                finally
                {
                    try
                    {
                        // Runs whether or not load succeeded; an error while closing is ignored.
                        stream.close();
                        stream = null;
                    }
                    catch (final IOException dontCare)
                    {
                    }
                }
            }
        }
        // With no resource found at all, an empty Properties makes every constant below fall back
        // to its warning text.
        if (null == localizeSettings)
        {
            localizeSettings = new Properties();
        }
        // Each key must match the key in the resource files exactly; the constants are read once
        // here and never change afterward.
        D_OF_D_FILES = getLocalizedMessage("D_OF_D_FILES", localizeSettings);
        FILTER_ALL_MENU_ITEM = getLocalizedMessage("FILTER_ALL_MENU_ITEM", localizeSettings);
        FILTER_ALL_NODE_NAME = getLocalizedMessage("FILTER_ALL_NODE_NAME", localizeSettings);
        FILTER_ALL_TOOLTIP = getLocalizedMessage("FILTER_ALL_TOOLTIP", localizeSettings);
        FILTER_CURRENT_MENU_ITEM = getLocalizedMessage("FILTER_CURRENT_MENU_ITEM", localizeSettings);
        FILTER_CURRENT_NODE_NAME = getLocalizedMessage("FILTER_CURRENT_NODE_NAME", localizeSettings);
        FILTER_CURRENT_TOOLTIP = getLocalizedMessage("FILTER_CURRENT_TOOLTIP", localizeSettings);
        FILTER_POPULATED_MENU_ITEM = getLocalizedMessage("FILTER_POPULATED_MENU_ITEM", localizeSettings);
        FILTER_POPULATED_NODE_NAME = getLocalizedMessage("FILTER_POPULATED_NODE_NAME", localizeSettings);
        FILTER_POPULATED_TOOLTIP = getLocalizedMessage("FILTER_POPULATED_TOOLTIP", localizeSettings);
    }

}
