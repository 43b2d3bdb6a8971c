package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Private class that defines localized messages.
 * <p>
 * Uses the standard Java facilities for localized messages.
 */
class TracepointPropertiesDialog_LS
{
    //
    //  Final Fields
    //

    /** Message bundle for the address. */
    static final String ADDRESS_LABEL;

    /** Message bundle for the address tool tip. */
    static final String ADDRESS_TOOLTIP;

    /** Message bundle for the description. */
    static final String DESCRIPTION_LABEL;

    /** Message bundle for the description tool tip. */
    static final String DESCRIPTION_TOOLTIP;

    /** Message bundle for the enabled flag. */
    static final String IS_ENABLED_LABEL;

    /** Message bundle for the is enabled tool tip. */
    static final String IS_ENABLED_TOOLTIP;

    /** Message bundle for the state. */
    static final String STATE_LABEL;

    /** Message bundle for the state tool tip. */
    static final String STATE_TOOLTIP;

    /** Message bundle for the dialog title. */
    static final String TITLE;

    /** Message bundle for the type label. */
    static final String TYPE_LABEL;

    /** Message bundle for the type tool tip. */
    static final String TYPE_TOOLTIP;

    /** Message bundle for unknown text label. */
    static final String UNKNOWN_TEXT;

    /** Message bundle for valid state. */
    static final String VALID_LABEL;

    //
    //  Static Initializer
    //

    static {
        // Fetch as a list of resource bundle identifiers
        String key = Locale.getDefault().toString();
        // This builds the candidate file suffixes from general to specific. For example, a default
        // locale of en_US gives ".properties", "_en.properties", "_en_US.properties". The locale
        // is read once at class initialisation, so a later change of default locale has no effect.
        ArrayList<String> list = new ArrayList<String>(4);
        do {
            list.add(0, "_" + key + ".properties");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            int index = key.lastIndexOf('_');
            if (index != -1) {
                key = key.substring(0, index);
            }
            else {
                list.add(0, ".properties");  //$NON-NLS-1$
                break;
            }
        }
        while (true);

        // Load properties with inheritance.
        String name = TracepointPropertiesDialog_LS.class.getName().replace('.', '/');
        ClassLoader loader = TracepointPropertiesDialog_LS.class.getClassLoader();
        Properties properties = null;
        // Files are loaded in list order. Each found file becomes a new layer whose defaults are
        // the layers loaded before it, so lookups try the most specific file first. Absent files
        // are skipped without breaking the chain.
        for (String language : list) {
            String resource = name + language;
            // A null class loader means the bootstrap loader, so the system loader is used
            // instead.
            InputStream stream = (loader != null) ? loader.getResourceAsStream(resource)
                                                  : ClassLoader.getSystemResourceAsStream(resource);
            if (stream != null) {
                try {
                    properties = new Properties(properties);
                    properties.load(stream);
                }
                catch (IOException exception) {
                    // The new layer stays in the chain even when loading fails. It keeps whatever
                    // entries it read, and the earlier files remain reachable through its
                    // defaults.
                    System.err.println("Error: Unable to load resource bundle: " + resource);  //$NON-NLS-1$
                }
                finally {
                    try {
                        stream.close();
                    }
                    catch (IOException exception) {
                        // Ignore.
                    }
                }
            }
        }
        // The reference is still null only when no file was found at all. An empty set then makes
        // every key fall back to the warning text.
        if (properties == null) {
            properties = new Properties();
        }

        // Extract values from property set
        ADDRESS_LABEL = getLocalizedMessage("ADDRESS_LABEL", properties); //$NON-NLS-1$
        ADDRESS_TOOLTIP = getLocalizedMessage("ADDRESS_TOOLTIP", properties); //$NON-NLS-1$
        DESCRIPTION_LABEL = getLocalizedMessage("DESCRIPTION_LABEL", properties); //$NON-NLS-1$
        DESCRIPTION_TOOLTIP = getLocalizedMessage("DESCRIPTION_TOOLTIP", properties); //$NON-NLS-1$
        IS_ENABLED_LABEL = getLocalizedMessage("IS_ENABLED_LABEL", properties); //$NON-NLS-1$
        IS_ENABLED_TOOLTIP = getLocalizedMessage("IS_ENABLED_TOOLTIP", properties); //$NON-NLS-1$
        STATE_LABEL = getLocalizedMessage("STATE_LABEL", properties); //$NON-NLS-1$
        STATE_TOOLTIP = getLocalizedMessage("STATE_TOOLTIP", properties); //$NON-NLS-1$
        TITLE = getLocalizedMessage("TITLE", properties); //$NON-NLS-1$
        TYPE_LABEL = getLocalizedMessage("TYPE_LABEL", properties); //$NON-NLS-1$
        TYPE_TOOLTIP = getLocalizedMessage("TYPE_TOOLTIP", properties); //$NON-NLS-1$
        UNKNOWN_TEXT = getLocalizedMessage("UNKNOWN_TEXT", properties); //$NON-NLS-1$
        VALID_LABEL = getLocalizedMessage("VALID_LABEL", properties); //$NON-NLS-1$
    }

    //
    //  Private Methods
    //

    /**
     * Extract a message from the resource bundle.
     * 
     * @param key The message key.
     * @param bundle The resource bundle to use.
     * @return Localized string.
     */
    private static final String getLocalizedMessage(String key, Properties bundle)
    {
        // getProperty also searches the defaults chain, reaching the base file last. A missing key
        // yields visible warning text instead of null, so the constants are never null.
        String message = bundle.getProperty(key);
        if (message == null) {
            message = "Warning: Missing message for " + key + " in: " + TracepointPropertiesDialog_LS.class.getName();  //$NON-NLS-1$//$NON-NLS-2$
        }
        return message;
    }
}
