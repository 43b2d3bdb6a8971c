package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * <p>
 * Externalizable Strings used in the {@link ExportMemoryAction} class.
 * <p>
 * All the localizable strings used in <code>ExportMemoryAction</code> are defined by static fields in this class.
 * These fields are initialized from the locale specific resources named after this class, later (more specific) files
 * overriding earlier ones in the following order:
 * <ol>
 * <li><code>ExportMemoryAction_LS.properties</code></li>
 * <li><code>ExportMemoryAction_LS_<i>language</i>.properties</code></li>
 * <li><code>ExportMemoryAction_LS_<i>language</i>_<i>COUNTRY</i>.properties</code></li>
 * <li><code>ExportMemoryAction_LS_<i>language</i>_<i>COUNTRY</i>_<i>VARIANT</i>.properties</code></li>
 * </ol>
 * Here <code><i>language_Country_Variant</i></code> is the <em>Locale</em> in effect when this class is loaded.
 * <p>
 * If the resource key is not found in any of the properties files (or the whole properties file is missing) the field is set to a
 * warning message naming the missing key and this class.
 */

class ExportMemoryAction_LS
{
    static final String TITLE;

    /* Loads resource strings for the most specific locale it can find. */

    static
    {
        // Locale.toString() gives forms such as "en_GB" or "en_GB_VARIANT". Each pass strips the
        // last "_" segment until none is left.
        String language = Locale.getDefault().toString();
        ArrayList<String> resourceFilenameList = new ArrayList<String>(4);

        while (true)
        {
            // Inserting at index 0 keeps general files before specific ones. For "en_GB" the list
            // ends as [".properties", "_en.properties", "_en_GB.properties"].
            resourceFilenameList.add(0, "_" + language + ".properties");

            int last = language.lastIndexOf('_');

            if (last == -1)
            {
                resourceFilenameList.add(0, ".properties");
                break;
            }

            language = language.substring(0, last);
        }

        String resource = ExportMemoryAction_LS.class.getName().replace('.', '/');
        ClassLoader loader = ExportMemoryAction_LS.class.getClassLoader();
        Properties properties = null;

        for (String filename : resourceFilenameList)
        {
            filename = resource + filename;
            InputStream is = (loader != null)
                ? loader.getResourceAsStream(filename)
                : ClassLoader.getSystemResourceAsStream(filename);

            if (is != null)
            {
                try
                {
                    // Each loaded file wraps the previous one as its defaults, so keys in later
                    // (more specific) files override earlier ones. A missing file leaves the chain
                    // unchanged.
                    properties = new Properties(properties);
                    properties.load(is);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + filename);
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        // ignore
                    }
                }
            }
        }

        // No file was found, so an empty set is used and every key falls back to the warning text.
        if (properties == null)
        {
            properties = new Properties();
        }

        // Now define each constant.

        TITLE = getLocalizedMessage("TITLE", properties);
    }

    /* Returns the Localized message for key from properties. */

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A key missing from every layer yields a visible warning string rather than null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExportMemoryAction_LS.class.getName());
    }
}
