/*
 * Loads the labels, tooltips, title and byte-order names used by ScreenEditDialog once, at class
 * initialization, and exposes each as a static constant. Strings come from a properties file named
 * after this class, read from the class path. Locale-specific variants are layered on top so the
 * most specific locale wins. Keys absent from every file get a warning text.
 */
package com.belbelio.debugger.views.screen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ScreenEditDialog_LS
{
    static
    {
        // Load this class's .properties file and its locale variants
        String locale = Locale.getDefault().toString();
        // For en_US, the suffixes end up as .properties, _en.properties, _en_US.properties, from
        // least to most specific, because each new entry is inserted at index 0.
        ArrayList<String> suffixes = new ArrayList<String>(4);
        while (true)
        {
            suffixes.add(0, '_' + locale + ".properties");
            int underscore = locale.lastIndexOf('_');
            if (underscore == -1)
                break;
            locale = locale.substring(0, underscore);
        }
        suffixes.add(0, ".properties");

        String base = ScreenEditDialog_LS.class.getName();
        String name = base.replace('.', '/');

        Properties props = null;
        ClassLoader loader = ScreenEditDialog_LS.class.getClassLoader();
        for (String suffix : suffixes)
        {
            String variant = name + suffix;
            // Variants absent from the class path yield null and are skipped; a null class loader
            // falls back to the system loader.
            InputStream is = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
            if (is != null)
            {
                try
                {
                    // Chaining keeps earlier files as defaults, so a key missing from a locale
                    // file still resolves from the base file.
                    props = new Properties(props);  // Let later locales override earlier
                    props.load(is);
                }
                catch (IOException ioe)
                {
                    // A read error is only reported, and loading goes on with the remaining files.
                    System.err.println("Error: Unable to load resource bundle: " + variant); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ioe)
                    {
                        // Ignore
                    }
                }

            }
        }

        // With no file found, every constant below takes the warning text rather than null.
        if (props == null)
            props = new Properties();

        APPLY = getLocalizedMessage("APPLY", props); //$NON-NLS-1$

        BASE_ADDRESS = getLocalizedMessage("BASE_ADDRESS", props); //$NON-NLS-1$

        BASE_ADDRESS_TOOLTIP = getLocalizedMessage("BASE_ADDRESS_TOOLTIP", props); //$NON-NLS-1$

        BIG_ENDIAN = getLocalizedMessage("BIG_ENDIAN", props); //$NON-NLS-1$

        HEIGHT = getLocalizedMessage("HEIGHT", props); //$NON-NLS-1$

        HEIGHT_TOOLTIP = getLocalizedMessage("HEIGHT_TOOLTIP", props); //$NON-NLS-1$

        LITTLE_ENDIAN = getLocalizedMessage("LITTLE_ENDIAN", props); //$NON-NLS-1$

        PIXEL_BYTE_ORDER = getLocalizedMessage("PIXEL_BYTE_ORDER", props); //$NON-NLS-1$

        PIXEL_BYTE_ORDER_TOOLTIP = getLocalizedMessage("PIXEL_BYTE_ORDER_TOOLTIP", props); //$NON-NLS-1$

        PIXEL_TYPE = getLocalizedMessage("PIXEL_TYPE", props); //$NON-NLS-1$

        PIXEL_TYPE_TOOLTIP = getLocalizedMessage("PIXEL_TYPE_TOOLTIP", props); //$NON-NLS-1$

        SCAN_LINE_ALIGNMENT = getLocalizedMessage("SCAN_LINE_ALIGNMENT", props); //$NON-NLS-1$

        SCAN_LINE_ALIGNMENT_TOOLTIP = getLocalizedMessage("SCAN_LINE_ALIGNMENT_TOOLTIP", props); //$NON-NLS-1$

        TITLE = getLocalizedMessage("TITLE", props); //$NON-NLS-1$

        WIDTH = getLocalizedMessage("WIDTH", props); //$NON-NLS-1$

        WIDTH_TOOLTIP = getLocalizedMessage("WIDTH_TOOLTIP", props); //$NON-NLS-1$
    }

    /**
     * The fallback names the key and this class, so a missing entry shows up in the dialog as
     * readable text instead of an empty label.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ScreenEditDialog_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Each is assigned exactly once in the static block above; a new key needs both a constant
     * here and an assignment there.
     */
    static final String APPLY;
    static final String BASE_ADDRESS;
    static final String BASE_ADDRESS_TOOLTIP;
    static final String BIG_ENDIAN;
    static final String HEIGHT;
    static final String HEIGHT_TOOLTIP;
    static final String LITTLE_ENDIAN;
    static final String PIXEL_BYTE_ORDER;
    static final String PIXEL_BYTE_ORDER_TOOLTIP;
    static final String PIXEL_TYPE;
    static final String PIXEL_TYPE_TOOLTIP;
    static final String SCAN_LINE_ALIGNMENT;
    static final String SCAN_LINE_ALIGNMENT_TOOLTIP;
    static final String TITLE;
    static final String WIDTH;
    static final String WIDTH_TOOLTIP;
}
