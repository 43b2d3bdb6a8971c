/*
 * Loads the strings for RGBType labels once, when the class initializes, and exposes them as
 * constants. They come from a properties file named after the class plus its locale variants. Each
 * more specific locale file is layered over the less specific ones, and any key found in none of
 * them gets a warning text instead of failing.
 */
package com.belbelio.debugger.views.screen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RGBType_LS
{
    static
    {
        // Load this class's .properties file and its locale variants
        String locale = Locale.getDefault().toString();
        // For a default locale of en_US, the loop yields _en.properties then _en_US.properties,
        // since each shorter name is inserted at the front. The base .properties then goes first
        // of all, so the order runs from least to most specific.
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

        String base = RGBType_LS.class.getName();
        String name = base.replace('.', '/');

        Properties props = null;
        ClassLoader loader = RGBType_LS.class.getClassLoader();
        for (String suffix : suffixes)
        {
            String variant = name + suffix;
            // A null loader means the class came from the bootstrap loader, so the system class
            // loader is asked instead.
            InputStream is = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
            if (is != null)
            {
                try
                {
                    // Each loaded file becomes a new Properties whose defaults are the previous
                    // set, so lookups fall back through the chain toward the base file.
                    props = new Properties(props);  // Let later locales override earlier
                    props.load(is);
                }
                catch (IOException ioe)
                {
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

        // If no file was found at all, an empty set makes every constant below take the warning
        // text.
        if (props == null)
            props = new Properties();

        BGR = getLocalizedMessage("BGR", props); //$NON-NLS-1$

        BITS_TYPE_BPC = getLocalizedMessage("BITS_TYPE_BPC", props); //$NON-NLS-1$

        BITS_TYPE_BPC_ALPHA = getLocalizedMessage("BITS_TYPE_BPC_ALPHA", props); //$NON-NLS-1$

        BITS_TYPE_BPRB_BPG = getLocalizedMessage("BITS_TYPE_BPRB_BPG", props); //$NON-NLS-1$

        BITS_TYPE_BPRG_BPB = getLocalizedMessage("BITS_TYPE_BPRG_BPB", props); //$NON-NLS-1$

        LEADING = getLocalizedMessage("LEADING", props); //$NON-NLS-1$

        RGB = getLocalizedMessage("RGB", props); //$NON-NLS-1$

        TRAILING = getLocalizedMessage("TRAILING", props); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RGBType_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static final String BGR;
    static final String BITS_TYPE_BPC;
    static final String BITS_TYPE_BPC_ALPHA;
    static final String BITS_TYPE_BPRB_BPG;
    static final String BITS_TYPE_BPRG_BPB;
    static final String LEADING;
    static final String RGB;
    static final String TRAILING;

    /**
     * Returns the constant's name, not the localized label that RGBType.toString builds.
     */
    static final String toString(RGBType enumeration)
    {
        return enumeration.name();
    }
}
