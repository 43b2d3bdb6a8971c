/*
 * Resolves the five strings the support-state panel shows, using the same locale chain as the
 * dialog's string class: the base properties file first, then ever more specific locale files that
 * override it, all read once at class initialisation. A missing key becomes a warning text naming
 * the key and this class.
 */
package com.belbelio.debugger.views.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class OSSupportStatePanel_LS {
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, new StringBuilder().append("Warning: Missing message for ").append(key).append(" in: ").append(OSSupportStatePanel_LS.class.getName()).toString());
    }

    static {
        // For a default locale of en_US, the loop yields _en.properties then _en_US.properties,
        // and the base .properties is put in front of them.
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
        extensions.add(0, ".properties");
        String name = OSSupportStatePanel_LS.class.getName();
        String resourceBase = name.replace('.', '/');
        ClassLoader loader = OSSupportStatePanel_LS.class.getClassLoader();
        Properties properties = null;
        for (String extension : extensions) {
            String resourcePath = new StringBuilder().append(resourceBase).append(extension).toString();
            InputStream inputStream = loader == null ? ClassLoader.getSystemResourceAsStream(resourcePath) : loader.getResourceAsStream(resourcePath);
            if (inputStream != null) {
                try {
                    // Each resource found wraps the previous set as its defaults, so the most
                    // specific locale file wins for the keys it defines.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                } catch (IOException ioe) {
                    System.err.println(new StringBuilder().append("Error: Unable to load resource bundle: ").append(resourcePath).toString());
                } finally {
                    try { inputStream.close(); } catch (IOException ignore) {}
                }
            }
        }
        if (properties == null) {
            properties = new Properties();
        }
        // The panel uses NAME_TOOLTIP and STATE_TOOLTIP as MessageFormat patterns with the OS name
        // and the state text as their argument, and the NO_ keys as placeholder text.
        NAME_TOOLTIP = getLocalizedMessage("NAME_TOOLTIP", properties);
        NO_OS_NAME = getLocalizedMessage("NO_OS_NAME", properties);
        NO_OS_STATE = getLocalizedMessage("NO_OS_STATE", properties);
        NO_STATE_TOOLTIP = getLocalizedMessage("NO_STATE_TOOLTIP", properties);
        STATE_TOOLTIP = getLocalizedMessage("STATE_TOOLTIP", properties);
    }

    static final String NAME_TOOLTIP;
    static final String NO_OS_NAME;
    static final String NO_OS_STATE;
    static final String NO_STATE_TOOLTIP;
    static final String STATE_TOOLTIP;
}
