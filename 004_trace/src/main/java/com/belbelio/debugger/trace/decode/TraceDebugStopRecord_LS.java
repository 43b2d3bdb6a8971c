/*
 * Loads the localized text for the debug-stop record once, when the class initializes. Property
 * files are read from the most general to the most locale-specific, and each file that loads falls
 * back to the earlier ones as defaults.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class TraceDebugStopRecord_LS
{
    static final String DISCONTINUITY;

    static
    {
        String baseName = TraceDebugStopRecord_LS.class.getName().replace('.', '/');
        String localeName = Locale.getDefault().toString();

        Properties baseMessages = null;
        ClassLoader classLoader = TraceDebugStopRecord_LS.class.getClassLoader();
        List<String> candidateNames = new ArrayList<String>(4);

        // For locale en_GB this adds _en_GB.properties, then _en.properties at the front; with
        // .properties added next, the order becomes .properties, _en.properties,
        // _en_GB.properties.
        for (;;)
        {
            candidateNames.add(0, "_" + localeName + ".properties");

            int lastUnderscorePos = localeName.lastIndexOf('_');
            if (lastUnderscorePos == -1)
            {
                break;
            }

            localeName = localeName.substring(0, lastUnderscorePos);
        }

        candidateNames.add(0, ".properties");
        for (String localeSuffix : candidateNames)
        {
            String localisedResName = baseName + localeSuffix;

            InputStream is =
                classLoader != null ? classLoader.getResourceAsStream(localisedResName)
                    : ClassLoader.getSystemResourceAsStream(localisedResName);

            if (is != null)
            {
                try
                {
                    // Chaining the earlier result as defaults lets specific keys override general
                    // ones while keys they lack still resolve.
                    baseMessages = new Properties(baseMessages);
                    baseMessages.load(is);
                }
                catch (IOException e)
                {
                    // A failed load keeps the new layer in place, including anything read before
                    // the error, and the loop moves on to the next candidate.
                    System.err.println("Error: Unable to load resource bundle: " + localisedResName);
                }
                finally
                {
                    try { is.close(); } catch (IOException e1) { /* ignore exception */ }
                }
            }
        }

        if (baseMessages == null)
        {
            // An empty Properties, used when no file was found, makes every lookup return the
            // warning fallback.
            baseMessages = new Properties();
        }

        DISCONTINUITY = getLocalizedMessage("DISCONTINUITY", baseMessages);
    }

    private static final String getLocalizedMessage(String key, Properties localeMessages)
    {
        // A missing key never yields null; the warning text names the key and this class instead.
        return localeMessages.getProperty(key,
      "Warning: Missing message for " + key + " in: " + TraceDebugStopRecord_LS.class.getName());
      
    }
}
