/*
 * Supplies localized labels and tooltips for the value tree columns. They are read once from
 * .properties resources stored beside this class and chosen by the default locale. The static
 * initializer builds a list of candidate resource suffixes, loads each one that exists into a
 * chain of Properties objects, and resolves every constant through getLocalizedMessage. toString
 * then maps a ValueTreeColumns constant to its loaded label and falls back to the constant's name.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ValueTreeColumns_LS
{
    /**
     * Each constant below is fixed when the class initializes; a key absent from every loaded file
     * yields the warning text from getLocalizedMessage instead of a label.
     */
    static final String ACCESS;

    static final String ACCESS_TOOLTIP;

    static final String COUNT;

    static final String COUNT_TOOLTIP;

    static final String GUI_NAME;

    static final String GUI_NAME_TOOLTIP;

    static final String LOCATION;

    static final String LOCATION_TOOLTIP;

    static final String NAME;

    static final String NAME_TOOLTIP;

    static final String SIZE;

    static final String SIZE_TOOLTIP;

    static final String TYPE;

    static final String TYPE_TOOLTIP;

    static final String VALUE;

    static final String VALUE_TOOLTIP;

    static
    {
        // The locale string is shortened one underscore segment at a time; for "en_US" the loop
        // inserts "_en_US.properties" and then "_en.properties" at the front, so the list runs
        // from least to most specific.
        String nl = Locale.getDefault().toString();
        ArrayList<String> candidates = new ArrayList<String>(4);
        while (true) {
            candidates.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int ix = nl.lastIndexOf('_');
            if (ix == -1) break;
            nl = nl.substring(0, ix);
        }
        // The unsuffixed file goes first, giving the load order .properties, _en.properties,
        // _en_US.properties for that example.
        candidates.add(0, ".properties"); //$NON-NLS-1$

        // Resources are looked up by the class name with dots turned into slashes, through the
        // system loader when the class has no loader of its own.
        String path = ValueTreeColumns_LS.class.getName().replace('.', '/');
        ClassLoader loader = ValueTreeColumns_LS.class.getClassLoader();
        Properties properties = null;
        for (String suffix : candidates) {
            String url = path + suffix;
            InputStream stream =
                loader != null ? loader.getResourceAsStream(url)
                               : ClassLoader.getSystemResourceAsStream(url);
            if (stream != null) {
                try {
                    // Each file found wraps the previous Properties as its defaults, so a key in a
                    // more specific locale file overrides the same key from a broader one, while
                    // keys it lacks still resolve down the chain.
                    properties = new Properties(properties);
                    properties.load(stream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + url); //$NON-NLS-1$
                } finally {
                    try {stream.close();} catch (IOException e) {}
                }
            }
        }

        // With no file found, an empty set is used, so every lookup returns its warning text.
        if (properties == null) {
            properties = new Properties();
        }
        ACCESS = getLocalizedMessage("ACCESS", properties); //$NON-NLS-1$
        ACCESS_TOOLTIP = getLocalizedMessage("ACCESS_TOOLTIP", properties); //$NON-NLS-1$
        COUNT = getLocalizedMessage("COUNT", properties); //$NON-NLS-1$
        COUNT_TOOLTIP = getLocalizedMessage("COUNT_TOOLTIP", properties); //$NON-NLS-1$
        GUI_NAME = getLocalizedMessage("GUI_NAME", properties); //$NON-NLS-1$
        GUI_NAME_TOOLTIP = getLocalizedMessage("GUI_NAME_TOOLTIP", properties); //$NON-NLS-1$
        LOCATION = getLocalizedMessage("LOCATION", properties); //$NON-NLS-1$
        LOCATION_TOOLTIP = getLocalizedMessage("LOCATION_TOOLTIP", properties); //$NON-NLS-1$
        NAME = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
        NAME_TOOLTIP = getLocalizedMessage("NAME_TOOLTIP", properties); //$NON-NLS-1$
        SIZE = getLocalizedMessage("SIZE", properties); //$NON-NLS-1$
        SIZE_TOOLTIP = getLocalizedMessage("SIZE_TOOLTIP", properties); //$NON-NLS-1$
        TYPE = getLocalizedMessage("TYPE", properties); //$NON-NLS-1$
        TYPE_TOOLTIP = getLocalizedMessage("TYPE_TOOLTIP", properties); //$NON-NLS-1$
        VALUE = getLocalizedMessage("VALUE", properties); //$NON-NLS-1$
        VALUE_TOOLTIP = getLocalizedMessage("VALUE_TOOLTIP", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ValueTreeColumns_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Constants without a case here fall through to their enum name, so such a column shows its
     * identifier rather than a localized label.
     */
    static final String toString(ValueTreeColumns which)
    {
        switch (which) {
            case NAME:
                return NAME;

            case GUI_NAME:
                return GUI_NAME;

            case VALUE:
                return VALUE;

            case TYPE:
                return TYPE;

            case COUNT:
                return COUNT;

            case SIZE:
                return SIZE;

            case LOCATION:
                return LOCATION;

            case ACCESS:
                return ACCESS;

            default: break;
        }
        return which.name();
    }
}
