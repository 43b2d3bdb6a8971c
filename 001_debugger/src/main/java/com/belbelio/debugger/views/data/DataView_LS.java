/*
 * Resolves the DataView default message, default title and view name once, when the class is
 * initialized. Each value comes from a chain of properties files beside the class, ordered from
 * the base file to the most specific variant of the default locale. Any key not found falls back
 * to a warning that names the key and this class.
 */
package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Locale sensitive DataView messages.
 */
class DataView_LS {
    static final String DEFAULT_MSG;
    static final String DEFAULT_TITLE;
    static final String NAME;
    static {
        String locale = Locale.getDefault().toString();
        List<String> fileNames = new ArrayList<String>(4);
        while (true) {
            fileNames.add(0, "_" + locale + ".properties");
            int underscore = locale.lastIndexOf('_');
            if (underscore != -1) {
                locale = locale.substring(0, underscore);
            } else {
                break;
            }
        }
        fileNames.add(0, ".properties");

        // Turning the class name into a path puts the resources in the same package folder, for
        // example DataView_LS.properties and DataView_LS_en.properties.
        String path = DataView_LS.class.getName();
        path = path.replace('.', '/');
        ClassLoader cl = DataView_LS.class.getClassLoader();

        Properties messages = null;
        for (String fileName : fileNames) {
            String resourceName = path + fileName;
            // A null class loader stands for the bootstrap loader, so the system loader is used
            // instead.
            InputStream in = (cl != null) ?
                cl.getResourceAsStream(resourceName) :
                ClassLoader.getSystemResourceAsStream(resourceName);
            if (in != null) {
                try {
                    messages = new Properties(messages);
                    messages.load(in);
                } catch (IOException e2) {
                    System.err.println("Error: Unable to load resource bundle: " + resourceName);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }

        if (messages == null) {
            messages = new Properties();
        }
        DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", messages);
        DEFAULT_TITLE = getLocalizedMessage("DEFAULT_TITLE", messages);
        NAME = getLocalizedMessage("NAME", messages);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        // getProperty also searches the default chain, so a key missing from the locale file is
        // still found in the base file.
        return properties.getProperty(key,
                "Warning: Missing message for " + key // No I18N
                + " in: " + DataView_LS.class.getName()); // No I18N
    }
}
