/*
 * Provides the two localized titles for the ruler properties action, loaded from properties files
 * beside this class during class initialization. The base file is read first, then files for
 * progressively fuller default-locale names. Each file is layered over the earlier ones as
 * defaults, so the most specific definition of a key wins.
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
class SourceBreakpointPropertiesAction_LS
{

    /**
     * Both constants are set once in the static block. A key missing from all files gives a
     * warning text rather than null.
     */
    static final String  TITLE;
    static final String  TRACE_TITLE;

    static
    {
        // we're statically initializing the class, so keep loading resources until we have all of them
        String localeName = Locale.getDefault().toString();
        ArrayList<String> options = new ArrayList<String>(4);
        do
        {
            // Each pass inserts at the front and cuts the name at its last underscore. For it_IT
            // the list becomes _it.properties, _it_IT.properties.
            options.add(0,"_"+localeName+".properties");
            int pos = localeName.lastIndexOf('_');
            if (pos==-1)
                break;
            localeName = localeName.substring(0,pos);
        }
    while (true);
        // The unsuffixed base file is inserted last at the front, so it is loaded first and
        // becomes the deepest default.
        options.add(0,".properties");

        String base = SourceBreakpointPropertiesAction_LS.class.getName().replace('.','/');
        ClassLoader cl = SourceBreakpointPropertiesAction_LS.class.getClassLoader();
        Properties props = null;
        for (String locale: options)
        {
          String resName = base+locale;
          InputStream is = (cl!=null)?cl.getResourceAsStream(resName):ClassLoader.getSystemResourceAsStream(resName);
          if (is!=null)
          {
            try
            {
                // New layers keep the older one as defaults. A key that only the base file defines
                // is still found.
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

        // When no file exists, both titles fall back to their warning texts.
        if (props==null)
            props = new Properties();
        TITLE = getLocalizedMessage("TITLE", props);
        TRACE_TITLE = getLocalizedMessage("TRACE_TITLE", props);
    }

    /**
     * @param symbol   The message identifier/symbol.
     * @param cls      The loaded messages.
     * @return         The message with the given symbol.
     */
    private static final String getLocalizedMessage(String symbol,Properties cls)
    {
        // If a key is missing, the fallback names both the key and this class, so the untranslated
        // label can be traced.
        return cls.getProperty(symbol,"Warning: Missing message for "+symbol+" in: " + com.belbelio.debugger.views.breakpoints.actions.SourceBreakpointPropertiesAction_LS.class.getName());
    }

}
