/*
 * Loads the localized strings for TimedRefreshAction once, when the class is first used, from
 * .properties resources stored beside the class. The static initializer lists resource names from
 * least to most specific for the default locale, chains each file it finds onto the earlier ones
 * as defaults, and then copies every key into a static final field. A key absent from all files
 * yields a warning text naming the key and the class, rather than null.
 */
package com.belbelio.debugger.views.common;

import java.util.Iterator;

/**
 * Class that presents a view onto localized strings.
 */
class TimedRefreshAction_LS
{
    /*******************************************************************************/

    static
    {
        // Load the properties files for the default locale, from least to most specific.
        String variant = java.util.Locale.getDefault().toString();
        // For default locale en_US this builds [.properties, _en.properties, _en_US.properties].
        // Each suffix is inserted at the front while trailing _parts are stripped, and the bare
        // .properties is inserted last, so it ends up first.
        java.util.ArrayList<String> files = new java.util.ArrayList<String>(4);
        while (true)
        {
            files.add(0, "_" + variant + ".properties");
            final int pos = variant.lastIndexOf('_');
            if (pos == -1)
                break;

            variant = variant.substring(0, pos);
            continue;
        }
        files.add(0, ".properties");

        // Get the class name as a relative resource name.
        String baseName = TimedRefreshAction_LS.class.getName().replace('.', '/');
        ClassLoader loader = TimedRefreshAction_LS.class.getClassLoader();

        java.util.Properties props = null;
        Iterator<String> i = files.iterator();
        while (i.hasNext())
        {
            String filename = baseName + i.next();
            java.io.InputStream is = loader != null
                                   ? loader.getResourceAsStream(filename)
                                   : ClassLoader.getSystemResourceAsStream(filename);
            if (is != null)
            {
                try
                {
                    // Each file found gets a new Properties whose defaults are the earlier ones,
                    // so keys in a more specific locale file win and missing keys fall through to
                    // less specific files. A file that fails to read still leaves this new object
                    // in the chain.
                    props = new java.util.Properties(props);
                    props.load(is);
                }
                catch (java.io.IOException ex)
                {
                    System.err.println("Error: Unable to load resource bundle: " + filename);
                }
                finally
                {
                    try
                    {
                        // The stream is closed whether or not loading failed; errors on close are
                        // ignored.
                        is.close();
                    }
                    catch (java.io.IOException ex1)
                    {
                    }
                }
            }
        }

        // When no resource was found at all, empty properties are used, so every field gets the
        // warning text.
        if (props == null)
        {
            props = new java.util.Properties();
        }

        // Every field is assigned here exactly once, as final statics require.
        BLOCKED_TOOLTIP                     = getLocalizedMessage("BLOCKED_TOOLTIP", props);
        COUNTING_TOOLTIP                    = getLocalizedMessage("COUNTING_TOOLTIP", props);
        DISABLED_TOOLTIP                    = getLocalizedMessage("DISABLED_TOOLTIP", props);
        MENU_START                          = getLocalizedMessage("MENU_START", props);
        MENU_STOP                           = getLocalizedMessage("MENU_STOP", props);
        MENU_UPDATE_INTERVAL                = getLocalizedMessage("MENU_UPDATE_INTERVAL", props);
        MENU_UPDATE_INTERVAL_MILLISECONDS   = getLocalizedMessage("MENU_UPDATE_INTERVAL_MILLISECONDS", props);
        MENU_UPDATE_INTERVAL_MINUTES        = getLocalizedMessage("MENU_UPDATE_INTERVAL_MINUTES", props);
        MENU_UPDATE_INTERVAL_ONE_MINUTE     = getLocalizedMessage("MENU_UPDATE_INTERVAL_ONE_MINUTE", props);
        MENU_UPDATE_INTERVAL_ONE_SECOND     = getLocalizedMessage("MENU_UPDATE_INTERVAL_ONE_SECOND", props);
        MENU_UPDATE_INTERVAL_OTHER          = getLocalizedMessage("MENU_UPDATE_INTERVAL_OTHER", props);
        MENU_UPDATE_INTERVAL_SECONDS        = getLocalizedMessage("MENU_UPDATE_INTERVAL_SECONDS", props);
        MENU_UPDATE_WHEN                    = getLocalizedMessage("MENU_UPDATE_WHEN", props);
        MENU_UPDATE_WHEN_ALWAYS             = getLocalizedMessage("MENU_UPDATE_WHEN_ALWAYS", props);
        MENU_UPDATE_WHEN_RUNNING            = getLocalizedMessage("MENU_UPDATE_WHEN_RUNNING", props);
        MENU_UPDATE_WHEN_STOPPED            = getLocalizedMessage("MENU_UPDATE_WHEN_STOPPED", props);
        SHOW_PROPERTIES                     = getLocalizedMessage("SHOW_PROPERTIES", props);
        UPDATING_TOOLTIP                    = getLocalizedMessage("UPDATING_TOOLTIP", props);
    }

    private static final String getLocalizedMessage(String key, java.util.Properties properties)
    {
        // The fallback names the key and the class, so a missing entry shows up in the UI instead
        // of a null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TimedRefreshAction_LS.class.getName());
    }

    /////////////////////////////////////////////////////////////////////////////////
    static final String BLOCKED_TOOLTIP;
    /**
     * Read by TimedRefreshAction; COUNTING_TOOLTIP and the SECONDS and MINUTES labels are patterns
     * passed to MessageFormat with one argument.
     */
    static final String COUNTING_TOOLTIP;
    static final String DISABLED_TOOLTIP;
    static final String MENU_START;
    static final String MENU_STOP;
    static final String MENU_UPDATE_INTERVAL;
    static final String MENU_UPDATE_INTERVAL_MILLISECONDS;
    static final String MENU_UPDATE_INTERVAL_MINUTES;
    static final String MENU_UPDATE_INTERVAL_ONE_MINUTE;
    static final String MENU_UPDATE_INTERVAL_ONE_SECOND;
    static final String MENU_UPDATE_INTERVAL_OTHER;
    static final String MENU_UPDATE_INTERVAL_SECONDS;
    static final String MENU_UPDATE_WHEN;
    static final String MENU_UPDATE_WHEN_ALWAYS;
    static final String MENU_UPDATE_WHEN_RUNNING;
    static final String MENU_UPDATE_WHEN_STOPPED;
    static final String SHOW_PROPERTIES;
    static final String UPDATING_TOOLTIP;
}
