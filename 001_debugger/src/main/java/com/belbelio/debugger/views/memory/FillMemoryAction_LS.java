/*
 * Loads the localized title that the fill-memory action uses as its label, once, when the class is
 * initialized. It uses the same scheme as the export dialog's strings: properties files from the
 * general one down to the full default locale are chained so the most specific value wins. A key
 * found nowhere yields a warning text instead of null.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class FillMemoryAction_LS {
    private static final String BUNDLE_NAME = FillMemoryAction_LS.class.getName();

    static final String TITLE;

    /**
     * A missing key resolves to a warning that names the key and this class, so TITLE is never
     * null.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BUNDLE_NAME); //$NON-NLS-2$
    }

    static {

        final String suffix = ".properties";

        Properties props = null;
        final List<String> variants = new ArrayList<>(4);
        String locale = Locale.getDefault().toString();

        // Most general variant first, so more specific ones override it
        for (;;) {
            variants.add(0, '_' + locale + suffix);
            final int i = locale.lastIndexOf('_');

            if (i == -1) {
                break;
            }

            locale = locale.substring(0, i);
        }

        variants.add(0, suffix);

        final String packageName = BUNDLE_NAME.replace('.', '/');
        final ClassLoader loader = FillMemoryAction_LS.class.getClassLoader();

        for (final String cn : variants) {
            final String propsName = packageName + cn;
            InputStream propsStream = null;

            if (loader != null) {
                propsStream = loader.getResourceAsStream(propsName);
            } else {
                propsStream = ClassLoader.getSystemResourceAsStream(propsName);
            }

            if (propsStream != null) {
                try {
                    // Each found file is chained over the earlier ones as its defaults, so a value
                    // in a more specific locale file overrides the general one.
                    props = new Properties(props);
                    props.load(propsStream);
                } catch (final IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + propsName);
                } finally {
                    try {
                        propsStream.close();
                    } catch (final IOException e) {
                    }
                }
            }
        }

        // When no file exists at all, an empty set makes TITLE the warning text.
        if (props == null) {
            props = new Properties();
        }

        TITLE = getLocalizedMessage("TITLE", props); //$NON-NLS-1$
    }
}
