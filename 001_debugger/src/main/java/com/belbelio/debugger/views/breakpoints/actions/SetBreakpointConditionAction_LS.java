/*
 * Loads the localized texts for the breakpoint-condition action from properties files stored
 * beside this class, and keeps them in four constants fixed once during class initialization. The
 * candidate files are read from the most generic to the most specific locale. Each file that loads
 * becomes a new layer whose defaults are the layers before it, so a specific locale overrides only
 * the keys it defines.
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
class SetBreakpointConditionAction_LS
{

    /**
     * Each constant is assigned once in the static block below. A key absent from every file gets
     * a warning text rather than null.
     */
    static final String  ENTER;
    static final String  MESSAGE_MULTIPLE;
    static final String  MESSAGE_SINGLE;
    static final String  TITLE;

    static
    {
        // we're statically initializing the class, so keep loading resources until we have all of them
        String localeName = Locale.getDefault().toString();
        ArrayList<String> options = new ArrayList<String>(4);
        do
        {
            // Each suffix is inserted at the front, and the name is then cut back at its last
            // underscore. For en_US this leaves the list as _en.properties followed by
            // _en_US.properties.
            options.add(0,"_"+localeName+".properties");
            int pos = localeName.lastIndexOf('_');
            if (pos==-1)
                break;
            localeName = localeName.substring(0,pos);
        }
    while (true);
        options.add(0,".properties");

        // Turns the class name into a resource path, so the files are looked up as
        // ..._LS.properties, ..._LS_en.properties and so on, in the same package directory.
        String base = SetBreakpointConditionAction_LS.class.getName().replace('.','/');
        ClassLoader cl = SetBreakpointConditionAction_LS.class.getClassLoader();
        Properties props = null;
        for (String locale: options)
        {
          String resName = base+locale;
          // A null class loader means the bootstrap loader, so the system loader is used instead.
          InputStream is = (cl!=null)?cl.getResourceAsStream(resName):ClassLoader.getSystemResourceAsStream(resName);
          if (is!=null)
          {
            try
            {
                // Wrapping the previous layer as defaults lets this file override keys while
                // lookups still fall through to earlier files. If load fails part-way, the earlier
                // layers stay reachable.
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

        // No candidate file was found, so every constant falls back to its warning text.
        if (props==null)
            props = new Properties();
        ENTER = getLocalizedMessage("ENTER", props);
        MESSAGE_MULTIPLE = getLocalizedMessage("MESSAGE_MULTIPLE", props);
        MESSAGE_SINGLE = getLocalizedMessage("MESSAGE_SINGLE", props);
        TITLE = getLocalizedMessage("TITLE", props);
    }

    /**
     * @param symbol   The message identifier/symbol.
     * @param cls      The loaded messages.
     * @return         The message with the given symbol.
     */
    private static final String getLocalizedMessage(String symbol,Properties cls)
    {
        return cls.getProperty(symbol,"Warning: Missing message for "+symbol+" in: " + com.belbelio.debugger.views.breakpoints.actions.SetBreakpointConditionAction_LS.class.getName());
    }

}
