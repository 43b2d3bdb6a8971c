package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized messages for the Debug command line text input field
 */
class DebugCommandLine_LS
{
    static final String AUTO_COMPLETE_WATERMARK;
    static final String COMMAND_TITLE;
    static final String SUBMIT;
    static final String SUBMIT_TOOLTIP;

    // Load the messages from a properties file
    static
    {
        // Read the default locale
        String nl = Locale.getDefault().toString();

        // Build the list of property file suffixes, from the widest
        // language pack first to the most specific last
        ArrayList<String> b_packages = new ArrayList<String>(4);
        for ( ;;)
        {
            // Add the suffix for the current locale specificity
            b_packages.add(0, '_' + nl + ".properties"); //$NON-NLS-1$

            // Reduce the localization specificity
            int lastSepLoc = nl.lastIndexOf('_');

            if (lastSepLoc != -1)
            {
                // Reduce the language pack focus and search again
                nl = nl.substring(0, lastSepLoc);
            }
            else
            {
                // Exhausted our search locations - add the default file
                b_packages.add(0, ".properties"); //$NON-NLS-1$
                break;
            }
        }

        // Load the localized messages from the pack
        final String resourceName = DebugCommandLine_LS.class.getName().replace('.', '/');
        final ClassLoader classLoader = DebugCommandLine_LS.class.getClassLoader();
        Properties messageLS = null;

        // Load every variant found, each layered over the previous ones
        for (String extension : b_packages)
        {
            String packageName = resourceName + extension;

            // Open the resource bundle for read access
            InputStream pack = (classLoader != null ? classLoader.getResourceAsStream(packageName)
                    : ClassLoader.getSystemResourceAsStream(packageName));

            // Skip missing files
            if (pack != null)
            {
                // Load the messages
                try
                {
                    // Each file found becomes a new layer whose defaults are the previous layers.
                    // More specific locales override keys, and missing keys fall back to wider
                    // files. If a read fails, the partly loaded layer is still kept.
                    messageLS = new Properties(messageLS);
                    messageLS.load(pack);
                }

                catch (IOException e)
                { // NOSONAR
                  // Got an IO read error on the resource opened for read
                    System.err.println("Error: Unable to load resource bundle: " + packageName); //$NON-NLS-1$
                }

                finally
                {
                    try
                    {
                        pack.close();
                    }
                    catch (IOException ignored)
                    { // NOSONAR
                    }
                }
            }
        }

        // This is reached when no properties file was found. Every message then gets its
        // placeholder text.
        if (messageLS == null)
        {
            // Sanity check for the translation resources
            messageLS = new Properties();
        }

        // Populate the message fields
        AUTO_COMPLETE_WATERMARK = getLocalizedMessage("AUTO_COMPLETE_WATERMARK", messageLS); //$NON-NLS-1$
        COMMAND_TITLE = getLocalizedMessage("COMMAND_TITLE", messageLS); //$NON-NLS-1$
        SUBMIT = getLocalizedMessage("SUBMIT", messageLS); //$NON-NLS-1$
        SUBMIT_TOOLTIP = getLocalizedMessage("SUBMIT_TOOLTIP", messageLS); //$NON-NLS-1$
    }

    /**
     * Get the localized string or return a placeholder
     *
     * @param key
     *            - localized message key
     * @param messageLS
     *            - message source
     * @return the localized or placeholder message
     */
    private static final String getLocalizedMessage(String key, Properties messageLS)
    {
        // This never returns null. A missing key yields a visible warning naming the key and this
        // class.
        return messageLS.getProperty(key, "Warning: Missing message for " + key //$NON-NLS-1$
                + " in: " + DebugCommandLine_LS.class.getName()); //$NON-NLS-1$
    }
}
