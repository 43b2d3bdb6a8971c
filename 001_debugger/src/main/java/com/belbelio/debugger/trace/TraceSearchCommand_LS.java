/*
 * Loads localized messages for the trace search command from properties files stored beside the
 * class. The files are layered from the base file to the most specific locale, and the results are
 * exposed as static string constants.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceSearchCommand_LS
{

    static
    {

        String locale = Locale.getDefault().toString();
        ArrayList<String> localeVariants = new ArrayList<String>(4);
        do
        {
            // Prepends each variant so the list runs from general to specific; for a default
            // locale en_US the loop yields _en.properties and then _en_US.properties.
            localeVariants.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int pos = locale.lastIndexOf('_');
            if (pos != -1)
            {
                locale = locale.substring(0, pos);
            }
            else
            {
                break;
            }
        }
        while (true);

        // The unsuffixed base file goes first so that it forms the bottom of the defaults chain.
        localeVariants.add(0, ".properties"); //$NON-NLS-1$

        final String BUNDLE_NAME = TraceSearchCommand_LS.class.getName().replace('.', '/');
        Properties resources = null;
        ClassLoader loader = TraceSearchCommand_LS.class.getClassLoader();
        for (String variant : localeVariants)
        {
            InputStream is = null;
            String name = BUNDLE_NAME + variant;
            is = (loader != null) ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
            if (is != null)
            {
                try
                {
                    // Each loaded file wraps the previous ones as defaults, so later, more
                    // specific files override keys, while keys they lack fall back to earlier
                    // files.
                    resources = new Properties(resources);
                    resources.load(is);
                }
                catch (IOException e)
                {
                    // Error on reading bundle
                    System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        // When no file is found, an empty set makes every message fall back to the warning text.
        if (resources == null)
            resources = new Properties();
        // Initialize messages
        COMPLETION = getLocalizedMessage("COMPLETION", resources); //$NON-NLS-1$
        INSTRUCTIONS_OUTPUT = getLocalizedMessage("INSTRUCTIONS_OUTPUT", resources); //$NON-NLS-1$
        TIMESTAMP_SEARCH_PROGRESS_MESSAGE = getLocalizedMessage("TIMESTAMP_SEARCH_PROGRESS_MESSAGE", resources); //$NON-NLS-1$
        TRACE_SEARCH_READER_NAME = getLocalizedMessage("TRACE_SEARCH_READER_NAME", resources); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties resources)
    {
        // A missing key returns a warning naming the key and this class instead of null.
        return resources.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceSearchCommand_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static final String COMPLETION;
    static final String INSTRUCTIONS_OUTPUT;
    static final String TIMESTAMP_SEARCH_PROGRESS_MESSAGE;
    static final String TRACE_SEARCH_READER_NAME;
}
