/*
 * Loads the localized UI strings for the console preference page once, when the class is first
 * initialized. The static block turns the default locale into a list of properties resources
 * ordered from generic to specific. It loads each one found through the class loader and chains
 * them, so a more specific file overrides a more generic one. Each string field is then read from
 * the top of that chain, and a warning text is used for any missing key.
 */
package com.belbelio.debugger.preferences;

class ConsolePreferencePage_LS
{
    static final String COLOR_BACKGROUND_LABEL;
    static final String COLOR_BACKGROUND_TOOLTIP;
    static final String COLOR_ERROR_LABEL;
    static final String COLOR_ERROR_TOOLTIP;
    static final String COLOR_INPUT_LABEL;
    static final String COLOR_INPUT_TOOLTIP;
    static final String COLOR_OUTPUT_LABEL;
    static final String COLOR_OUTPUT_TOOLTIP;
    static final String CONSOLE_CHECKBOX;
    static final String CONSOLE_LABEL;
    static final String CONSOLE_TITLE;
    static final String CONSOLE_TOOLTIP;
    static final String DEBUG_LIMIT_LABEL;
    static final String DEBUG_LIMIT_TOOLTIP;
    static final String SCRIPT_CHECKBOX;
    static final String SCRIPT_LABEL;
    static final String SCRIPT_TITLE;
    static final String SCRIPT_TOOLTIP;
    static final String SEMIHOSTING_LABEL;
    static final String SEMIHOSTING_TOOLTIP;


    static
    {
        {
            // Locale text such as "en_US" gives the most specific suffix; the loop strips one "_"
            // segment on each pass.
            String nl = java.util.Locale.getDefault().toString();
            java.util.ArrayList<String> resources = new java.util.ArrayList<String>(4);

            int count = 0;
            do
            {
                // Inserting at index 0 keeps the most specific name last. For "en_US", pass one
                // gives [_en_US.properties], pass two gives [_en.properties, _en_US.properties],
                // and then lastIndexOf returns -1 and the loop ends.
                resources.add(0, "_" + nl + ".properties");

                count = nl.lastIndexOf('_');
                if (count == -1)
                    break;

                nl = nl.substring(0, count);
            }
            while (true);

            //add package non '_' non locale version
            resources.add(0, ".properties");

            //base resource name derived from the class name
            String baseName = ConsolePreferencePage_LS.class.getName().replace('.', '/');

            //get the resource class loader
            ClassLoader loader = ConsolePreferencePage_LS.class.getClassLoader();

            //create a properties file
            java.util.Properties properties = null;

            //for each properties file from lowest to highest
            for (String res : resources)
            {
                //build the full name of the resource
                String name = baseName + res;

                //open the resource as a stream
                java.io.InputStream stream = null;
                // getClassLoader can return null for classes loaded by the bootstrap loader, so
                // the system resource lookup is used instead.
                if (loader != null)
                    stream = loader.getResourceAsStream(name);
                else
                    stream = ClassLoader.getSystemResourceAsStream(name);
                // A resource that is absent for one locale level is skipped and leaves the chain
                // unchanged.
                if (stream == null)
                    continue;

                try
                {
                    //create/chain/merge next properties file in
                    properties = new java.util.Properties(properties);
                    // The new layer takes the previous one as its defaults, so getProperty looks
                    // here first and then falls back. For "en_US" the lookup order is _en_US, then
                    // _en, then the base file.
                    properties.load(stream);
                }
                catch (java.io.IOException exception)
                {
                    // The new layer has already replaced properties, so the chain keeps it with
                    // whatever was read, and loading continues with the next file.
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally
                {
                    //try to close the stream
                    try
                    {
                        // Closing in finally releases the stream whether or not loading failed;
                        // any error from close is ignored.
                        stream.close();
                    }
                    catch (java.io.IOException exception)
                    {
                    }
                }

            }

            //if no properties loaded...
            if (properties == null)
                properties = new java.util.Properties();

            // Each lookup searches the whole chain, so a key defined only in the base file still
            // resolves under any locale.
            COLOR_BACKGROUND_LABEL = getLocalizedMessage("COLOR_BACKGROUND_LABEL", properties);
            COLOR_BACKGROUND_TOOLTIP = getLocalizedMessage("COLOR_BACKGROUND_TOOLTIP", properties);
            COLOR_ERROR_LABEL = getLocalizedMessage("COLOR_ERROR_LABEL", properties);
            COLOR_ERROR_TOOLTIP = getLocalizedMessage("COLOR_ERROR_TOOLTIP", properties);
            COLOR_INPUT_LABEL = getLocalizedMessage("COLOR_INPUT_LABEL", properties);
            COLOR_INPUT_TOOLTIP = getLocalizedMessage("COLOR_INPUT_TOOLTIP", properties);
            COLOR_OUTPUT_LABEL = getLocalizedMessage("COLOR_OUTPUT_LABEL", properties);
            COLOR_OUTPUT_TOOLTIP = getLocalizedMessage("COLOR_OUTPUT_TOOLTIP", properties);
            CONSOLE_CHECKBOX = getLocalizedMessage("CONSOLE_CHECKBOX", properties);
            CONSOLE_LABEL = getLocalizedMessage("CONSOLE_LABEL", properties);
            CONSOLE_TITLE = getLocalizedMessage("CONSOLE_TITLE", properties);
            CONSOLE_TOOLTIP = getLocalizedMessage("CONSOLE_TOOLTIP", properties);
            DEBUG_LIMIT_LABEL = getLocalizedMessage("DEBUG_LIMIT_LABEL", properties);
            DEBUG_LIMIT_TOOLTIP = getLocalizedMessage("DEBUG_LIMIT_TOOLTIP", properties);
            SCRIPT_CHECKBOX = getLocalizedMessage("SCRIPT_CHECKBOX", properties);
            SCRIPT_LABEL = getLocalizedMessage("SCRIPT_LABEL", properties);
            SCRIPT_TITLE = getLocalizedMessage("SCRIPT_TITLE", properties);
            SCRIPT_TOOLTIP = getLocalizedMessage("SCRIPT_TOOLTIP", properties);
            SEMIHOSTING_LABEL = getLocalizedMessage("SEMIHOSTING_LABEL", properties);
            SEMIHOSTING_TOOLTIP = getLocalizedMessage("SEMIHOSTING_TOOLTIP", properties);

        }
    }

    /**
     * The supplied default means the result is a string even for a missing key, so every field
     * gets usable text.
     */
    private static final String getLocalizedMessage(String key, java.util.Properties properties)
    {
        // The default is used only when the key is absent from the whole chain. For example,
        // "Warning: Missing message for SCRIPT_LABEL in:
        // com.belbelio.debugger.preferences.ConsolePreferencePage_LS".
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ConsolePreferencePage_LS.class.getName());
    }
}
