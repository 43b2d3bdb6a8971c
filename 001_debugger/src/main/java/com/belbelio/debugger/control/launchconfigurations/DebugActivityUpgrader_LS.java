package com.belbelio.debugger.control.launchconfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

class DebugActivityUpgrader_LS {
    static final String CHANGING_DEBUG_ACTIVITY;

    static {
        // Builds resource suffixes from the default locale, dropping one "_" segment per pass. For
        // "en_US" the list ends as ".properties", "_en.properties", "_en_US.properties".
        String locale = Locale.getDefault().toString();
        ArrayList<String> candidates = new ArrayList<String>(4);
        while (true) {
            candidates.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int lastSeparator = locale.lastIndexOf('_');
            if (lastSeparator == -1) {
                break;
            }
            locale = locale.substring(0, lastSeparator);
        }
        // The base file goes first so it loads first and acts as the lowest-priority default.
        candidates.add(0, ".properties");
        String root = DebugActivityUpgrader_LS.class.getName()
                .replace('.', '/'); //$NON-NLS-1$ //$NON-NLS-2$
        ClassLoader loader = DebugActivityUpgrader_LS.class.getClassLoader();
        java.util.Properties props = null;
        for (Iterator iterator = candidates.iterator(); iterator.hasNext();) {
            String suffix = (String) iterator.next();
            String resourceName = root + suffix;
            InputStream input = loader != null ? loader
                .getResourceAsStream(resourceName)
                : ClassLoader.getSystemResourceAsStream(resourceName);
            if (input != null) {
                try {
                    // Each file found wraps the earlier ones as defaults, so more specific locales
                    // override the base. A failed load keeps earlier files as fallback.
                    props = new java.util.Properties(props);
                    props.load(input);
                } // end of try
                catch (IOException e) {
                    System.err
                        .println("Error: Unable to load resource bundle: "                    + resourceName); //$NON-NLS-1$
                } // end of catch
                finally {
                    try {
                        input.close();
                    } // end of try
                    catch (IOException e) {
                        // ignore
                    } // end of catch
                } // end of finally
            } // end of if (input != null)
        } // end of for (Iterator iterator = candidates.iterator(); iterator.hasNext(); )
        // With no file found, an empty set makes every lookup yield the warning text.
        if (props == null) {
            props = new java.util.Properties();
        } // end of if (props == null)
        CHANGING_DEBUG_ACTIVITY = getLocalizedMessage("CHANGING_DEBUG_ACTIVITY"      , props);
    } // end of static

    // --------------------------------------------------------------------
    // Method     : getLocalizedMessage
    // --------------------------------------------------------------------
    /**
     * Returns message <code>key</code> from the specified list of
     * Properties.
     */
    private static final String getLocalizedMessage(String key, java.util.Properties properties) {
        // Never returns null. A missing key yields a warning that names the key and this class.
        return properties.getProperty(key,
                                      "Warning: Missing message for " + key + " in: " //$NON-NLS-1$ //$NON-NLS-2$
                                      + DebugActivityUpgrader_LS.class.getName());
    } // end of getLocalizedMessage


} // end of class DebugActivityUpgrader_LS
