/*
 * Loads the two messages used by TablePanel once, at class initialization, from properties
 * resources stored beside the class. Files are loaded from general to locale-specific, so more
 * specific files override general ones. Any message that is missing resolves to a warning text
 * naming the key.
 */
package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized strings for TablePanel.
 */
class TablePanel_LS {

    /** Message shown when the table has no data */
    static final String NO_DATA;
    static {
        // The resource path is the class name with dots turned into slashes.
        final String BUNDLE_NAME = TablePanel_LS.class.getName().replace('.', '/');
        final ClassLoader CLS_LOADER = TablePanel_LS.class.getClassLoader();
        Properties bundle = null;
        String locale = Locale.getDefault().toString();
        // Suffixes are each inserted at the front, so the final order runs from general to
        // specific. For example, a default locale of en_US gives ".properties", then
        // "_en.properties", then "_en_US.properties".
        List<String> suffixes = new ArrayList<String>(4);
        do {
            suffixes.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int sep = locale.lastIndexOf('_');
            if (sep == -1) {
                break;
            }
            locale = locale.substring(0, sep);
        } while (true);
        suffixes.add(0, ".properties"); //$NON-NLS-1$
        for (String suffix : suffixes) {
            String name = BUNDLE_NAME + suffix;
            InputStream in = (CLS_LOADER != null)
                    ? CLS_LOADER.getResourceAsStream(name)
                    : ClassLoader.getSystemResourceAsStream(name);
            if (in != null) {
                try {
                    // Each loaded file wraps the previous one as its defaults, so keys from later,
                    // more specific files win and missing keys fall back.
                    bundle = new Properties(bundle);
                    bundle.load(in);
                } catch (IOException ex) {
                    System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                } finally {
                    try { in.close(); } catch (IOException e) {}
                }
            }
        }
        // When no file is found, an empty set is used, so both messages become the warning text.
        if (bundle == null) {
            bundle = new Properties();
        }
        NO_DATA = getLocalizedMessage("NO_DATA", bundle); //$NON-NLS-1$
        NO_TABLE = getLocalizedMessage("NO_TABLE", bundle); //$NON-NLS-1$
    }

    /** Message shown when no table is selected */
    static final String NO_TABLE;

    /**
     * Returns the property, or a warning string naming the key and this class.
     */
    private static final String getLocalizedMessage(final String messageKey, final Properties bundle) {
        return bundle.getProperty(
                messageKey,
                "Warning: Missing message for " + messageKey + " in: " + TablePanel_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
