/*
 * Loads the localized title of the skip-all action from properties files next to this class, once,
 * during class initialization. Candidate names go from the plain base file to the full default
 * locale. Each file that is found is stacked over the earlier ones, so more specific files
 * override only the keys they contain.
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
class SkipAllAction_LS
{

    /**
     * Always assigned. If no file provides TITLE, it holds the warning text.
     */
    static final String  TITLE;

    static
    {
        // we're statically initializing the class, so keep loading resources until we have all of them
        String localeName = Locale.getDefault().toString();
        ArrayList<String> options = new ArrayList<String>(4);
        do
        {
            // For the locale fr_CA the list grows to _fr.properties then _fr_CA.properties,
            // because each new entry goes to index 0 and the name is trimmed at its last
            // underscore.
            options.add(0,"_"+localeName+".properties");
            int pos = localeName.lastIndexOf('_');
            if (pos==-1)
                break;
            localeName = localeName.substring(0,pos);
        }
    while (true);
        options.add(0,".properties");

        String base = SkipAllAction_LS.class.getName().replace('.','/');
        ClassLoader cl = SkipAllAction_LS.class.getClassLoader();
        Properties props = null;
        for (String locale: options)
        {
          String resName = base+locale;
          // Falls back to the system loader when the class reports a null loader.
          InputStream is = (cl!=null)?cl.getResourceAsStream(resName):ClassLoader.getSystemResourceAsStream(resName);
          if (is!=null)
          {
            try
            {
                // The previous layer becomes the defaults of the new one, giving
                // specific-over-generic lookup.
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

        // No files were found, so an empty set is used and TITLE becomes the warning text.
        if (props==null)
            props = new Properties();
        TITLE = getLocalizedMessage("TITLE", props);
    }

    /**
     * @param symbol   The message identifier/symbol.
     * @param cls      The loaded messages.
     * @return         The message with the given symbol.
     */
    private static final String getLocalizedMessage(String symbol,Properties cls)
    {
        return cls.getProperty(symbol,"Warning: Missing message for "+symbol+" in: " + com.belbelio.debugger.views.breakpoints.actions.SkipAllAction_LS.class.getName());
    }

}
