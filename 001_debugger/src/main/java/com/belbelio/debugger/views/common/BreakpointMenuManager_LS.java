/*
 * Loads the localized menu labels once, when the class is first used. A list of properties-file
 * suffixes is built from the default locale, running from the plain file to the most specific one.
 * Each file found is loaded as a new layer whose defaults are the layers before it, so more
 * specific files override keys and fall back to general ones. Every label constant is then read
 * from the last layer, and a visible warning text stands in for any missing key.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/*package*/ class BreakpointMenuManager_LS
{
    /*package*/
    static final String MENU_REMOVE;
    static final String MENU_RESOLVE;
    static final String MENU_BREAKPOINT;
    static final String MENU_WATCHPOINT;
    static final String MENU_TRACEPOINT;
    static final String MENU_LOCATION;
    static final String MENU_ENABLE;
    static final String MENU_DISABLE;
    static final String MENU_PROPERTIES;
    static final String MENU_TOGGLE_BREAKPOINT;
    static final String MENU_TOGGLE_WATCHPOINT;
    static final String MENU_TOGGLE_HARDWARE_BREAKPOINT;
    static final String MENU_TOGGLE_STREAMLINE_START;
    static final String MENU_TOGGLE_STREAMLINE_STOP;

    static
    {
        // Locale text such as en_US is cut at each underscore from the right.
        String language = Locale.getDefault().toString();
        ArrayList<String> resourceSuffices = new ArrayList<String>(4);
        while (true)
        {
            // Each suffix goes to the front, so the list ends up general to specific. For en_US it
            // becomes .properties, _en.properties, _en_US.properties.
            resourceSuffices.add(0, ("_" + language + ".properties")); //$NON-NLS-1$ //$NON-NLS-2$
            int indexOf = language.lastIndexOf('_');
            if (indexOf != -1)
            {
                language = language.substring(0, indexOf);
            }
            else
            {
                resourceSuffices.add(0, ".properties"); //$NON-NLS-1$
                break;
            }
        }

        // Resources are looked up beside the class: package path with slashes, class name, then
        // the suffix.
        String fileName = BreakpointMenuManager_LS.class.getName().replace('.', '/');
        ClassLoader loader = BreakpointMenuManager_LS.class.getClassLoader();
        Properties properties = null;

        for (String suffix : resourceSuffices)
        {
            String name = fileName + suffix;
            // A null class loader means the bootstrap loader, so the system loader is asked
            // instead.
            InputStream resourceAsStream = (loader != null) ? loader.getResourceAsStream(name) :
                                                              ClassLoader.getSystemResourceAsStream(name);
            // Missing locale files are skipped; the chain simply has fewer layers.
            if (null == resourceAsStream)
            {
                continue;
            }

            try
            {
                // The previous layer becomes the defaults of the new one, so getProperty checks
                // the most specific file first and falls back through the rest.
                properties = new Properties(properties);
                properties.load(resourceAsStream);
            }
            catch (IOException e)
            {
                // The failure is only printed; the new layer stays in the chain and later files
                // are still loaded.
                System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
            }
            finally
            {
                // The stream is closed whether loading worked or not; an error while closing is
                // ignored.
                try
                {
                    resourceAsStream.close();
                }
                catch (IOException ioe)
                {
                    // Ignore exception while trying to close input stream
                }
            }
        }

        // With no file found at all, an empty set is used, so every label becomes the warning
        // text.
        if (null == properties)
        {
            properties = new Properties();
        }

        MENU_BREAKPOINT = getLocalizedMessage("MENU_BREAKPOINT", properties); //$NON-NLS-1$
        MENU_DISABLE = getLocalizedMessage("MENU_DISABLE", properties); //$NON-NLS-1$
        MENU_ENABLE = getLocalizedMessage("MENU_ENABLE", properties); //$NON-NLS-1$
        MENU_LOCATION = getLocalizedMessage("MENU_LOCATION", properties); //$NON-NLS-1$
        MENU_PROPERTIES = getLocalizedMessage("MENU_PROPERTIES", properties); //$NON-NLS-1$
        MENU_REMOVE = getLocalizedMessage("MENU_REMOVE", properties); //$NON-NLS-1$
        MENU_RESOLVE = getLocalizedMessage("MENU_RESOLVE", properties); //$NON-NLS-1$
        MENU_TOGGLE_BREAKPOINT = getLocalizedMessage("MENU_TOGGLE_BREAKPOINT", properties); //$NON-NLS-1$
        MENU_TOGGLE_HARDWARE_BREAKPOINT = getLocalizedMessage("MENU_TOGGLE_HARDWARE_BREAKPOINT", properties); //$NON-NLS-1$
        MENU_TOGGLE_STREAMLINE_START = getLocalizedMessage("MENU_TOGGLE_STREAMLINE_START", properties); //$NON-NLS-1$
        MENU_TOGGLE_STREAMLINE_STOP = getLocalizedMessage("MENU_TOGGLE_STREAMLINE_STOP", properties); //$NON-NLS-1$
        MENU_TOGGLE_WATCHPOINT = getLocalizedMessage("MENU_TOGGLE_WATCHPOINT", properties); //$NON-NLS-1$
        MENU_TRACEPOINT = getLocalizedMessage("MENU_TRACEPOINT", properties); //$NON-NLS-1$
        MENU_WATCHPOINT = getLocalizedMessage("MENU_WATCHPOINT", properties); //$NON-NLS-1$
    }

    /**
     * getProperty searches the whole defaults chain; if no layer has the key, the result names the
     * key and this class so the gap shows up in the menu.
     */
    private static final String getLocalizedMessage(String pKey, Properties pProperties)
    {
        return pProperties.getProperty(pKey,
               "Warning: Missing message for " + pKey + " in: " + BreakpointMenuManager_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
