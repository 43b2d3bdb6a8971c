/*
 * Loads the two tooltip templates used by ContextWidget once, at class initialisation, from
 * properties files named after this class and chosen by the default locale. Each more specific
 * locale file overrides the general ones.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ContextWidget_LS
{
    static final String LINKED_TOOLTIP;

    static final String NORMAL_TOOLTIP;

    private static final String getLocalizedMessage(String key, Properties properties) 
    {
        // A missing key yields a warning text naming the key instead of null, so MessageFormat
        // always gets a pattern.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ContextWidget_LS.class.getName());
    }

    static {
        // Candidate property file suffixes, most general first
        String localeString = Locale.getDefault().toString();
        // Builds the suffixes most general first. For "en_US" the loop yields ".properties",
        // "_en.properties", "_en_US.properties".
        ArrayList<String> fileList = new ArrayList<String>(4);
        for (;;)
        {
            fileList.add(0, '_' + localeString + ".properties");
            int last = localeString.lastIndexOf('_');
            if (last == -1) {
                fileList.add(0, ".properties");
                break;
            }
            localeString = localeString.substring(0, last);
        }
        String resource = ContextWidget_LS.class.getName().replace('.', '/');
        ClassLoader storedLoader = ContextWidget_LS.class.getClassLoader();
        Properties storedProperties = null;
        for (String suffix : fileList) {
            String resourceName = resource + suffix;
            InputStream in = (storedLoader != null) ?
                storedLoader.getResourceAsStream(resourceName) :
                    ClassLoader.getSystemResourceAsStream(resourceName);
            if (in != null) {
                try {
                    // Each loaded file wraps the previous Properties as its defaults, so later,
                    // more specific files win while missing keys fall back.
                    storedProperties = new Properties(storedProperties);
                    storedProperties.load(in);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + resourceName);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) { }
                }
            }
        }
        // With no file found, an empty set makes both lookups return the warning text.
        if (storedProperties == null) {
            storedProperties = new Properties();
        }
        LINKED_TOOLTIP =
            getLocalizedMessage("LINKED_TOOLTIP", storedProperties);
        NORMAL_TOOLTIP =
            getLocalizedMessage("NORMAL_TOOLTIP", storedProperties);
    }
}
