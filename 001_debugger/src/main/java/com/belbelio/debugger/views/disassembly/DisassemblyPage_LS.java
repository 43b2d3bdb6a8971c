/*
 * Loads this page's display strings once, when the class is initialized, from properties files
 * stored beside the class on the classpath. Suffixes are built from the default locale, running
 * from general to specific. The loaded files are chained as Properties defaults, so a more
 * specific locale file overrides a general one and falls back to it for missing keys.
 */
package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class DisassemblyPage_LS
{
	static final String CLEAR_HISTORY_ACTION ;
    static final String DISASSEMBLY_REFRESH_TOOLTIP;
    
    static final String INSTRUCTION_SET_ACTION;
    
    static final String SEARCH_TITLE;

    private static final String getLocalizedMessage(final String key, final Properties bundle)
    {
        // A missing key yields a warning text naming the key and this class instead of null, so
        // the constants are never null.
        return bundle.getProperty(key,"Warning: Missing message for " + key + " in: " + DisassemblyPage_LS.class.getName());//$NON-NLS-1$//$NON-NLS-2$
    }

    static
    {
        // For locale "en_US" the loop inserts "_en_US.properties", then "_en.properties" at the
        // front; adding ".properties" at the front gives the order ".properties",
        // "_en.properties", "_en_US.properties".
        String language = Locale.getDefault().toString();
        final ArrayList<String> localized = new ArrayList<String>(4);
        for(;;)
        {
            final String ext = "_" + language + ".properties";//$NON-NLS-1$ //$NON-NLS-2$
            localized.add(0,ext);
            final int buffer = language.lastIndexOf('_');
            if (buffer == -1)
                break;
            language = language.substring(0,buffer);
        }
        localized.add(0,".properties");//$NON-NLS-1$
        final String base = DisassemblyPage_LS.class.getName().replace('.','/');
        Properties bundle = null;
        final ClassLoader loader = DisassemblyPage_LS.class.getClassLoader();
        for (final String suffix : localized)
        {
            final String name = base + suffix;
            // Uses the system class loader when this class has no class loader of its own.
            final InputStream input = loader!=null ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
            // Is the current resource file available?
            if (input != null)
            {
                // Try to load the properties.
                try
                {
                    // Each new Properties takes the previous one as its defaults, so files loaded
                    // later, which are more specific, win; files that are not found are skipped.
                    bundle = new Properties(bundle);
                    bundle.load(input);
                }
                // Unable to load the properties.
                catch (final IOException e)
                {
                    // A load failure is reported and the loop continues with the next suffix.
                    System.err.println("Error: Unable to load resource bundle: "+ name);
                }
                // Close the resource file stream.
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (final IOException e)
                    {
                        // empty
                    }
                }
            }
        }
        // in case we could not load any properties.
        if (bundle == null)
        {
            bundle = new Properties();
        }
        CLEAR_HISTORY_ACTION = getLocalizedMessage("CLEAR_HISTORY_ACTION",bundle);//$NON-NLS-N$ 
        DISASSEMBLY_REFRESH_TOOLTIP = getLocalizedMessage("DISASSEMBLY_REFRESH_TOOLTIP",bundle);//$NON-NLS-N$ 
        INSTRUCTION_SET_ACTION = getLocalizedMessage("INSTRUCTION_SET_ACTION",bundle);//$NON-NLS-N$
        SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE",bundle);//$NON-NLS-N$ 
    }
}
