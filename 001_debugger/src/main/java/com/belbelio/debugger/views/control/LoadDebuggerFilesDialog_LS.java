/*
 * Loads the user-visible strings for the debugger file-loading dialog once, when the class is
 * first initialised, from properties resources stored next to this class on the class path. The
 * default locale decides which resources are tried, from the base file to the most specific locale
 * file. Each file found overrides the ones before it. Every key then resolves to a static final
 * field, and any key that is missing gets a warning text instead.
 */
package com.belbelio.debugger.views.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class LoadDebuggerFilesDialog_LS {
    /**
     * Falls back to a warning that names the key and this class rather than returning null, so
     * every field below is non-null even when no resource file was found.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, new StringBuilder().append("Warning: Missing message for ").append(key).append(" in: ").append(LoadDebuggerFilesDialog_LS.class.getName()).toString());
    }

    static {
        // Builds the locale suffixes by cutting one '_' segment off the end on each pass and
        // inserting at the front, so the list runs from general to specific; for en_US the first
        // pass adds _en_US.properties, the second adds _en.properties in front of it, then no '_'
        // remains and the loop ends.
        String localeName = Locale.getDefault().toString();
        ArrayList<String> extensions = new ArrayList<String>(4); // Maximum possible locales: xx_YY_VAR
        do {
            extensions.add(0, new StringBuilder().append("_").append(localeName).append(".properties").toString());
            int lastIndex = localeName.lastIndexOf((int)'_');
            if (lastIndex != -1) {
                localeName = localeName.substring(0, lastIndex);
            } else {
                break;
            }
        } while (true);
        // The base file goes first so that it becomes the bottom of the defaults chain, giving
        // [.properties, _en.properties, _en_US.properties] for en_US.
        extensions.add(0, ".properties");
        String name = LoadDebuggerFilesDialog_LS.class.getName();
        // Turns the class name into a resource path such as
        // com/belbelio/debugger/views/control/LoadDebuggerFilesDialog_LS, to which each suffix is
        // appended.
        String resourceBase = name.replace('.', '/');
        // A class loaded by the bootstrap loader has a null loader, which is why the lookup below
        // falls back to the system class loader.
        ClassLoader loader = LoadDebuggerFilesDialog_LS.class.getClassLoader();
        Properties properties = null;
        for (String extension : extensions) {
            String resourcePath = new StringBuilder().append(resourceBase).append(extension).toString();
            InputStream inputStream = loader == null ? ClassLoader.getSystemResourceAsStream(resourcePath) : loader.getResourceAsStream(resourcePath);
            if (inputStream != null) {
                try {
                    // Wrapping the previous set as defaults lets a later, more specific file
                    // override single keys, while keys it lacks still resolve through the earlier
                    // files; a file that is absent is simply skipped and the chain stays intact.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                } catch (IOException ioe) {
                    // A read failure is only reported, and the loop goes on to the next suffix.
                    System.err.println(new StringBuilder().append("Error: Unable to load resource bundle: ").append(resourcePath).toString());
                } finally {
                    try { inputStream.close(); } catch (IOException ignore) {}
                }
            }
        }
        // With no resource found at all, an empty set makes every lookup below return its warning
        // text.
        if (properties == null) {
            properties = new Properties();
        }
        // These assignments run once during class initialisation, so a later change of the default
        // locale does not affect the strings.
        ADD_SYMBOLS = getLocalizedMessage("ADD_SYMBOLS", properties);
        DEMAND_LOADING = getLocalizedMessage("DEMAND_LOADING", properties);
        DEMAND_LOADING_TOOLTIP = getLocalizedMessage("DEMAND_LOADING_TOOLTIP", properties);
        FILE = getLocalizedMessage("FILE", properties);
        FILESYSTEM = getLocalizedMessage("FILESYSTEM", properties);
        FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP", properties);
        FILE_DESCRIPTION = getLocalizedMessage("FILE_DESCRIPTION", properties);
        FILE_REQUIRED = getLocalizedMessage("FILE_REQUIRED", properties);
        FILE_TO_LOAD_TOOLTIP = getLocalizedMessage("FILE_TO_LOAD_TOOLTIP", properties);
        FILTER_ALL_TITLE = getLocalizedMessage("FILTER_ALL_TITLE", properties);
        FILTER_ALL_VALUE = getLocalizedMessage("FILTER_ALL_VALUE", properties);
        FILTER_IMAGE_TITLE = getLocalizedMessage("FILTER_IMAGE_TITLE", properties);
        FILTER_IMAGE_VALUE = getLocalizedMessage("FILTER_IMAGE_VALUE", properties);
        LOAD = getLocalizedMessage("LOAD", properties);
        LOAD_DESCRIPTION = getLocalizedMessage("LOAD_DESCRIPTION", properties);
        LOAD_FILE = getLocalizedMessage("LOAD_FILE", properties);
        LOAD_FILE_DESCRIPTION = getLocalizedMessage("LOAD_FILE_DESCRIPTION", properties);
        LOAD_TYPE = getLocalizedMessage("LOAD_TYPE", properties);
        LOAD_TYPE_TOOLTIP = getLocalizedMessage("LOAD_TYPE_TOOLTIP", properties);
        OFFSET = getLocalizedMessage("OFFSET", properties);
        OFFSET_TOOLTIP = getLocalizedMessage("OFFSET_TOOLTIP", properties);
        SYMBOL_DESCRIPTION = getLocalizedMessage("SYMBOL_DESCRIPTION", properties);
        TITLE = getLocalizedMessage("TITLE", properties);
        WORKSPACE = getLocalizedMessage("WORKSPACE", properties);
        WORKSPACE_TITLE = getLocalizedMessage("WORKSPACE_TITLE", properties);
        WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP", properties);
    }

    static final String ADD_SYMBOLS;
    static final String DEMAND_LOADING;
    static final String DEMAND_LOADING_TOOLTIP;
    static final String FILE;
    static final String FILESYSTEM;
    static final String FILESYSTEM_TOOLTIP;
    static final String FILE_DESCRIPTION;
    static final String FILE_REQUIRED;
    static final String FILE_TO_LOAD_TOOLTIP;
    static final String FILTER_ALL_TITLE;
    static final String FILTER_ALL_VALUE;
    static final String FILTER_IMAGE_TITLE;
    static final String FILTER_IMAGE_VALUE;
    static final String LOAD;
    static final String LOAD_DESCRIPTION;
    static final String LOAD_FILE;
    static final String LOAD_FILE_DESCRIPTION;
    static final String LOAD_TYPE;
    static final String LOAD_TYPE_TOOLTIP;
    static final String OFFSET;
    static final String OFFSET_TOOLTIP;
    static final String SYMBOL_DESCRIPTION;
    static final String TITLE;
    static final String WORKSPACE;
    static final String WORKSPACE_TITLE;
    static final String WORKSPACE_TOOLTIP;
}
