/*
 * Supplies the localized label for the signals action. It reads it from properties files beside
 * this class when the class is initialized. Files are tried from the base name to the full locale.
 * Each loaded file is layered over the earlier ones as defaults, so the most specific file that
 * defines a key wins.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * <p>Externally defined localization methods and strings.</p>
 **/
class SignalsAction_LS
{

    /**
     * Set once in the static block. It holds a warning text instead of null when no file defines
     * the key.
     */
    static final String  MANAGE_EXCEPTION_VECTORS;

    static
    {
        // we're statically initializing the class, so keep loading resources until we have all of them
        String localeName = Locale.getDefault().toString();
        ArrayList<String> options = new ArrayList<String>(4);
        do
        {
            // Front insertion while trimming at the last underscore. A locale such as de_CH gives
            // _de.properties then _de_CH.properties.
            options.add(0,"_"+localeName+".properties");
            int pos = localeName.lastIndexOf('_');
            if (pos==-1)
                break;
            localeName = localeName.substring(0,pos);
        }
    while (true);
        // The unsuffixed base file is tried first and is the deepest fallback layer.
        options.add(0,".properties");

        String base = SignalsAction_LS.class.getName().replace('.','/');
        ClassLoader cl = SignalsAction_LS.class.getClassLoader();
        Properties props = null;
        for (String locale: options)
        {
          String resName = base+locale;
          InputStream is = (cl!=null)?cl.getResourceAsStream(resName):ClassLoader.getSystemResourceAsStream(resName);
          if (is!=null)
          {
            try
            {
                // Each successful load is wrapped around the previous result. A lookup therefore
                // tries the newest, most specific file first and then the older ones.
                props = new Properties(props);
                props.load(is);
            }
            catch (IOException ex)
            {
                System.err.println("Error: Unable to load resource bundle: "+resName);
            }
            finally
            {
                try { is.close(); } catch (IOException ex) {}
            }
          }
        }

        // With no file found, an empty Properties makes getLocalizedMessage return its warning
        // text.
        if (props==null)
            props = new Properties();
        MANAGE_EXCEPTION_VECTORS = getLocalizedMessage("MANAGE_EXCEPTION_VECTORS", props);
    }

    /**
     * @param symbol   The message identifier/symbol.
     * @param cls      The loaded messages.
     * @return         The message with the given symbol.
     */
    private static final String getLocalizedMessage(String symbol,Properties cls)
    {
        // Returns the loaded text, or a warning naming the key and this class, so a missing
        // translation is visible in the UI.
        return cls.getProperty(symbol,"Warning: Missing message for "+symbol+" in: " + com.belbelio.debugger.views.breakpoints.actions.SignalsAction_LS.class.getName());
    }

}
