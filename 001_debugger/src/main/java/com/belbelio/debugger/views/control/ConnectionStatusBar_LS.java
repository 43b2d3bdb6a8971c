/*
 * Loads the two status bar messages from .properties resources beside this class, by the same
 * scheme as ValueTreeColumns_LS: the base file first, then each more specific locale file
 * overriding it through chained defaults.
 */
package com.belbelio.debugger.views.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ConnectionStatusBar_LS
{
    /**
     * Shown as the command tooltip when there is no controller or no queued command.
     */
    static final String NO_COMMANDS;

    /**
     * Title drawn when the status bar has no controller.
     */
    static final String NO_CURRENT_CONNECTION;

    static
    {
        // Suffixes are built from most specific down and each is inserted at the front, so "de_AT"
        // gives .properties, _de.properties, _de_AT.properties in load order.
        String nl = Locale.getDefault().toString();
        ArrayList<String> candidates = new ArrayList<String>(4);
        while (true) {
            candidates.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int ix = nl.lastIndexOf('_');
            if (ix == -1) break;
            nl = nl.substring(0, ix);
        }
        candidates.add(0, ".properties"); //$NON-NLS-1$

        String path = ConnectionStatusBar_LS.class.getName().replace('.', '/');
        ClassLoader loader = ConnectionStatusBar_LS.class.getClassLoader();
        Properties properties = null;
        for (String suffix : candidates) {
            String url = path + suffix;
            InputStream stream =
                loader != null ? loader.getResourceAsStream(url)
                               : ClassLoader.getSystemResourceAsStream(url);
            if (stream != null) {
                try {
                    properties = new Properties(properties);
                    properties.load(stream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + url); //$NON-NLS-1$
                } finally {
                    try {stream.close();} catch (IOException e) {}
                }
            }
        }

        if (properties == null) {
            properties = new Properties();
        }
        NO_COMMANDS = getLocalizedMessage("NO_COMMANDS", properties); //$NON-NLS-1$
        NO_CURRENT_CONNECTION = getLocalizedMessage("NO_CURRENT_CONNECTION", properties); //$NON-NLS-1$
    }

    /**
     * A key missing from all loaded files yields a warning naming the key and this class, so the
     * gap shows in the UI instead of as null.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ConnectionStatusBar_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
