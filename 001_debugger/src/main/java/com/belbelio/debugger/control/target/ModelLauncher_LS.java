/*
 * Loads localized text for four message constants from properties resources beside the class,
 * chosen for the default locale. The static initializer builds a list of file suffixes from
 * general to specific, loads each file it finds into a chain of Properties objects, then looks up
 * each constant by key, falling back to a warning string when a key is missing.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ModelLauncher_LS
{
    final static String MODEL_LAUNCHER_CANCELLED;
    final static String MODEL_LAUNCHER_FAILURE;
    final static String MODEL_STDERR_ERROR;
    final static String TEMP_FILE_WARNING;

    static
    {
        String locale = java.util.Locale.getDefault().toString();
        ArrayList<String> bundles = new ArrayList<String>(4);
        int sep;
        do
        {
            // Inserting at the front reverses the order of discovery: for locale en_US this yields
            // _en.properties then _en_US.properties, so later entries are more specific.
            bundles.add(0, "_" + locale + ".properties");
            sep = locale.lastIndexOf('_');
            if (sep == -1) break;
            locale = locale.substring(0, sep);
        }
        while (true);
        // The base file goes first, so it is loaded first and becomes the lowest-priority default.
        bundles.add(0, ".properties");

        final String pkg = ModelLauncher_LS.class.getName().replace('.', '/');
        final ClassLoader loader = ModelLauncher_LS.class.getClassLoader();
        Properties props = null;
        for (String suffix : bundles)
        {
            final String name = pkg + suffix;
            InputStream input;

            if (loader != null)
            {
                input = loader.getResourceAsStream(name);
            }
            else
            {
                input = ClassLoader.getSystemResourceAsStream(name);
            }

            if (input != null)
            {
                try
                {
                    // Each new Properties takes the previous one as its defaults, so keys in a
                    // more specific locale file shadow those from files loaded earlier.
                    props = new Properties(props);
                    props.load(input);
                }
                catch (IOException eio)
                {
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }            
        }

        // If no resource file was found, props is still null here; an empty set makes every
        // constant take the warning text.
        if (props == null) props = new Properties();

        MODEL_LAUNCHER_CANCELLED            = getLocalizedMessage("MODEL_LAUNCHER_CANCELLED", props);
        MODEL_LAUNCHER_FAILURE              = getLocalizedMessage("MODEL_LAUNCHER_FAILURE", props);
        MODEL_STDERR_ERROR                  = getLocalizedMessage("MODEL_STDERR_ERROR", props);
        TEMP_FILE_WARNING                   = getLocalizedMessage("TEMP_FILE_WARNING", props);
    }

    private final static String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ModelLauncher_LS.class.getName());
    }
}
