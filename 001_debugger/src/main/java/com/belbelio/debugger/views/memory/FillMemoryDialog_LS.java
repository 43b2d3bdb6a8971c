/*
 * Loads the fill-memory dialog's localized strings once, when the class is initialized, from
 * properties files stored beside the class. The static block builds resource names from the
 * default locale and loads the general file first. Each more specific locale file is then layered
 * on top. Each key is copied into a constant, with a warning text standing in for any key that no
 * file defines.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class FillMemoryDialog_LS
{
    static final String ADDRESS_TITLE;
    static final String DATA_TITLE;
    static final String DIFFERENT_ADDRESS_SPACE_ERROR;
    static final String EMPTY_ADDRESS;
    static final String EMPTY_VALUE;
    static final String END_LABEL;
    static final String END_TOOLTIP;
    static final String FILL_SIZE_TOOLTIP;
    static final String INVALID_ADDRESS_VALUE_ERROR;
    static final String INVALID_RANGE_VALUE_ERROR;
    static final String INVALID_VALUES_WARNING;
    static final String PATTERN_LABEL;
    static final String PATTERN_TOOLTIP;
    static final String RANGE_LABEL;
    static final String RANGE_TOOLTIP;
    static final String SIZE_LABEL;
    static final String START_LABEL;
    static final String START_TOOLTIP;
    static final String TITLE;
    static final String TITLE_MESSAGE;

    /**
     * The constants are final and set only here, so changing the default locale after the class is
     * first used has no effect on them.
     */
    static
    {
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);

        // Each pass trims the last "_" segment and inserts at index 0, so the list runs from least
        // to most specific; for "en_US" it becomes "_en.properties", "_en_US.properties", and the
        // line after the loop puts ".properties" in front.
        while (true)
        {
            variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$

            int sep = nl.lastIndexOf('_');

            if (sep == -1)
            {
                break;
            }
            else
            {
                nl = nl.substring(0, sep);
            }
        }

        variants.add(0, ".properties"); //$NON-NLS-1$

        Properties properties = null;

        // This is the resource base path, such as
        // com/belbelio/debugger/views/memory/FillMemoryDialog_LS, to which each suffix is
        // appended.
        String p = FillMemoryDialog_LS.class.getName().replace('.', '/');

        ClassLoader cl = FillMemoryDialog_LS.class.getClassLoader();

        for (String v : variants)
        {
            String r = p + v;

            // The system loader is used when the class reports a null class loader.
            InputStream in = (cl != null) ? cl.getResourceAsStream(r)
                                          : ClassLoader.getSystemResourceAsStream(r);

            if (in != null)
            {
                try
                {
                    // Each file found becomes a new Properties whose defaults are the ones loaded
                    // before it, so lookups try the most specific locale first; a file that is not
                    // found is skipped and leaves the chain as it was.
                    properties = new Properties(properties);
                    properties.load(in);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + r); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        // When no file at all is found, an empty table makes every key take the fallback text.
        if (properties == null)
        {
            properties = new Properties();
        }

        ADDRESS_TITLE = getLocalizedMessage("ADDRESS_TITLE", properties); //$NON-NLS-1$
        DATA_TITLE = getLocalizedMessage("DATA_TITLE", properties); //$NON-NLS-1$
        DIFFERENT_ADDRESS_SPACE_ERROR = getLocalizedMessage("DIFFERENT_ADDRESS_SPACE_ERROR", properties); //$NON-NLS-1$
        EMPTY_ADDRESS = getLocalizedMessage("EMPTY_ADDRESS", properties); //$NON-NLS-1$
        EMPTY_VALUE = getLocalizedMessage("EMPTY_VALUE", properties); //$NON-NLS-1$
        END_LABEL = getLocalizedMessage("END_LABEL", properties); //$NON-NLS-1$
        END_TOOLTIP = getLocalizedMessage("END_TOOLTIP", properties); //$NON-NLS-1$
        FILL_SIZE_TOOLTIP = getLocalizedMessage("FILL_SIZE_TOOLTIP", properties); //$NON-NLS-1$
        INVALID_ADDRESS_VALUE_ERROR = getLocalizedMessage("INVALID_ADDRESS_VALUE_ERROR", properties); //$NON-NLS-1$
        INVALID_RANGE_VALUE_ERROR = getLocalizedMessage("INVALID_RANGE_VALUE_ERROR", properties); //$NON-NLS-1$
        INVALID_VALUES_WARNING = getLocalizedMessage("INVALID_VALUES_WARNING", properties); //$NON-NLS-1$
        PATTERN_LABEL = getLocalizedMessage("PATTERN_LABEL", properties); //$NON-NLS-1$
        PATTERN_TOOLTIP = getLocalizedMessage("PATTERN_TOOLTIP", properties); //$NON-NLS-1$
        RANGE_LABEL = getLocalizedMessage("RANGE_LABEL", properties); //$NON-NLS-1$
        RANGE_TOOLTIP = getLocalizedMessage("RANGE_TOOLTIP", properties); //$NON-NLS-1$
        SIZE_LABEL = getLocalizedMessage("SIZE_LABEL", properties); //$NON-NLS-1$
        START_LABEL = getLocalizedMessage("START_LABEL", properties); //$NON-NLS-1$
        START_TOOLTIP = getLocalizedMessage("START_TOOLTIP", properties); //$NON-NLS-1$
        TITLE = getLocalizedMessage("TITLE", properties); //$NON-NLS-1$
        TITLE_MESSAGE = getLocalizedMessage("TITLE_MESSAGE", properties); //$NON-NLS-1$
    }

    /**
     * The lookup walks the chain of defaults; a key defined nowhere yields a visible warning
     * naming the key and class instead of null.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + //$NON-NLS-1$
                                           " in: " + FillMemoryDialog_LS.class.getName()); //$NON-NLS-1$
    }
}
