/*
 * Loads the console page's display strings once, when the class is initialized. It builds
 * candidate properties resource names next to this class, from the base file to the most specific
 * locale. Each file found is loaded with the previously loaded set as its defaults. Every string
 * constant is then read from that chain, and a missing key yields a warning text naming the key
 * and this class.
 */
package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * The language string placeholders class.
 */
public class DebugConsolePage_LS
{
    public static final String EXECUTE_SELECTED_LINES;
    static final String NO_FAVORITE_SCRIPTS;
    static final String NO_RECENT_SCRIPTS;
    static final String ORGANIZE_FAQVORITES;
    static final String RUN_SCRIPT_FILE;
    public static final String SAVE_SELECTION_AS_SCRIPT;
    static final String SHOW_HISTORY_TOOL_TIP;
    
    static
    {
        String localeStr = Locale.getDefault().toString();
        ArrayList<String> localeBundles = new ArrayList<String>(4);
        // Example: locale "en_US" first adds "_en_US.properties", then inserts "_en.properties"
        // before it and finally ".properties", giving [".properties", "_en.properties",
        // "_en_US.properties"].
        for (;;)
        {
            localeBundles.add(0, "_" + localeStr + ".properties");
            int pos = localeStr.lastIndexOf('_');
            if (pos == -1)
            {
                localeBundles.add(0, ".properties");
                break;
            }
            localeStr = localeStr.substring(0, pos);
        }
        // Resources are looked up by the class's package path, so the files must sit beside the
        // class under the same base name.
        String bundleRoot = DebugConsolePage_LS.class.getName().replace('.', '/');
        ClassLoader cl = DebugConsolePage_LS.class.getClassLoader();
        Properties lastProps = null;
        for (String localeBundle : localeBundles)
        {
            String rsrcName = bundleRoot + localeBundle;
            // With no class loader, the system class loader's lookup is used instead.
            InputStream rsrcStream = cl != null ? 
                cl.getResourceAsStream(rsrcName) :
                ClassLoader.getSystemResourceAsStream(rsrcName);
            if (rsrcStream != null)
            {
                // load the resource
                try
                {
                    // The previous set becomes the defaults of the new one, so a key missing from
                    // a specific locale file falls back to the more general files.
                    lastProps = new Properties(lastProps);
                    lastProps.load(rsrcStream);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " 
                            + rsrcName);
                }
                finally
                {
                    try
                    {
                        rsrcStream.close();
                    }
                    catch (IOException ignore){}
                }
            }
        }
        // create any needed resources
        if (lastProps == null)
            lastProps = new Properties();
        // intialize all message strings
        EXECUTE_SELECTED_LINES = getLocalizedMessage("EXECUTE_SELECTED_LINES", lastProps); 
        NO_FAVORITE_SCRIPTS = getLocalizedMessage("NO_FAVORITE_SCRIPTS", lastProps); 
        NO_RECENT_SCRIPTS = getLocalizedMessage("NO_RECENT_SCRIPTS", lastProps); 
        ORGANIZE_FAQVORITES = getLocalizedMessage("ORGANIZE_FAQVORITES", lastProps); 
        RUN_SCRIPT_FILE = getLocalizedMessage("RUN_SCRIPT_FILE", lastProps); 
        SAVE_SELECTION_AS_SCRIPT = getLocalizedMessage("SAVE_SELECTION_AS_SCRIPT", lastProps); 
        SHOW_HISTORY_TOOL_TIP = getLocalizedMessage("SHOW_HISTORY_TOOL_TIP", lastProps); 
    }
    
    /**
     * A missing key yields a warning string rather than null, so labels are never null.
     */
    private final static String getLocalizedMessage(String key, Properties props)
    {
        return props.getProperty(key, "Warning: Missing message for " + key + " in: " + DebugConsolePage_LS.class.getName());
    }
}
