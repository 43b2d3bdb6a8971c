/*
 * Loads the three DataSelector messages once, when the class is initialized, from properties
 * resources stored beside the class. The static block builds candidate file names from the default
 * locale, chains each file it finds over the ones before it, and then reads every constant through
 * getLocalizedMessage, which returns a warning text for any key it cannot find.
 */
package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Locale sensitive DataSelector messages.
 */
class DataSelector_LS {
    static final String NO_SELECTION;
    static final String NO_SELECTION_DESCRIPTION;
    static final String NO_TABLES;
    static {
        String locale = Locale.getDefault().toString();
        List<String> fileNames = new ArrayList<String>(4);
        // Each pass inserts at the front and then strips the last locale segment. For en_US the
        // list becomes _en.properties followed by _en_US.properties, and the base .properties is
        // then placed ahead of both.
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

        String path = DataSelector_LS.class.getName();
        path = path.replace('.', '/');
        ClassLoader cl = DataSelector_LS.class.getClassLoader();

        Properties messages = null;
        for (String fileName : fileNames) {
            String resourceName = path + fileName;
            InputStream in = (cl != null) ?
                cl.getResourceAsStream(resourceName) :
                ClassLoader.getSystemResourceAsStream(resourceName);
            if (in != null) {
                try {
                    // Each file becomes a new layer whose defaults are the earlier files. Lookups
                    // therefore try the most specific locale first and fall back toward the base
                    // file.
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

        // If no resource was found, an empty Properties makes every constant take the warning
        // text.
        if (messages == null) {
            messages = new Properties();
        }
        NO_SELECTION = getLocalizedMessage("NO_SELECTION", messages);
        NO_SELECTION_DESCRIPTION = getLocalizedMessage("NO_SELECTION_DESCRIPTION", messages);
        NO_TABLES = getLocalizedMessage("NO_TABLES", messages);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key,
                "Warning: Missing message for " + key // No I18N
                + " in: " + DataSelector_LS.class.getName()); // No I18N
    }
}
