/*
 * Resolves the functions panel's display strings once, at class initialization, from properties
 * files stored beside the class and layered from the base file to the most specific locale file.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localization Strings, package scope
 */
class FunctionsPanel_LS {

    static final String NODE_STATE_TAG;
    
    static final String PANEL_TYPE_NAME;

    static final String SEARCH_MESSAGE;
    
    static final String SEARCH_TITLE;
    
    static final String STATUS_LINE_NOROWS;
    
    static final String STATUS_LINE_ROWS;
    
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FunctionsPanel_LS.class.getName());
    }
    static {
        // Initialize resource bundle.
        String bundleName = FunctionsPanel_LS.class.getName();
        // Suffixes are pushed to the front while the locale is trimmed at its last underscore,
        // giving general-to-specific order; for en_US the list becomes _en.properties then
        // _en_US.properties, and the base .properties is put first after the loop.
        String nl = Locale.getDefault().toString();
        ArrayList<String> resourceBundles = new ArrayList<String>(4);
        for (;;) {
            resourceBundles.add(0, "_" + nl + ".properties");
            int lastUnderscore = nl.lastIndexOf('_');
            if (lastUnderscore == -1)
                break;
            nl = nl.substring(0, lastUnderscore);
        }
        resourceBundles.add(0, ".properties");
        String resourceBundleName = bundleName.replace('.', '/');
        ClassLoader classLoader = FunctionsPanel_LS.class.getClassLoader();
        Properties properties = null;
        for (Iterator<String> iterator = resourceBundles.iterator(); iterator.hasNext();) {
            String resourcePath = resourceBundleName + iterator.next();
            // A null class loader means the lookup goes through the system class loader.
            InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(resourcePath) : ClassLoader.getSystemResourceAsStream(resourcePath);
            if (inputStream != null) {
                try {
                    // Each file found becomes a new layer whose defaults are the previous layer,
                    // so more specific files override keys and getProperty falls back through the
                    // chain.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException exception) {
                    System.err.println("Error: Unable to load resource bundle: " + resourcePath);
                }
                finally {
                    try {
                        inputStream.close();
                    }
                    catch (IOException exception) {
                    }
                }
            }
        }
        // When no file is found, an empty set makes every constant below take the missing-message
        // warning text instead of null.
        if (properties == null)
            properties = new Properties();
        NODE_STATE_TAG = getLocalizedMessage("NODE_STATE_TAG", properties);
        PANEL_TYPE_NAME = getLocalizedMessage("PANEL_TYPE_NAME", properties);
        SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", properties);
        SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE", properties);
        STATUS_LINE_NOROWS = getLocalizedMessage("STATUS_LINE_NOROWS", properties);
        STATUS_LINE_ROWS = getLocalizedMessage("STATUS_LINE_ROWS", properties);
    }

}
