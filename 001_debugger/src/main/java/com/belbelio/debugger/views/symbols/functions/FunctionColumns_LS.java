/*
 * Loads the localized column headings and tooltips for the function symbol table from properties
 * files on the class path, once, during class initialization. The static block turns the default
 * locale into a list of resource names, from the most general to the most specific. It loads each
 * file it finds into a chain of Properties objects, so a more specific file shadows the less
 * specific ones. It then copies each key into a constant. toString maps a FunctionColumns value to
 * its heading and falls back to the enum constant's name.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class supports obtaining text from message catalogs to display to the user in NLS.
 */
class FunctionColumns_LS
{
    //-----------------------------------------------------------------
    // Public UI Constants
    //-----------------------------------------------------------------
    
    // Public Column Text
    static final String BASE_ADDRESS;
    static final String START_ADDRESS;
    static final String END_ADDRESS;
    static final String SIZE;
    static final String COMPILATION_UNIT;
    static final String IMAGE;
    static final String NAME;
    static final String MANGLED_NAME;

    // Public UI Tooltips
    static final String BASE_ADDRESS_TOOLTIP;
    static final String START_ADDRESS_TOOLTIP;
    static final String END_ADDRESS_TOOLTIP;
    static final String SIZE_TOOLTIP;
    static final String COMPILATION_UNIT_TOOLTIP;
    static final String IMAGE_TOOLTIP;
    static final String NAME_TOOLTIP;
    static final String MANGLED_TOOLTIP;

    static
    {
        // Most general variant first, so more specific bundles override it.
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<String>(4);
        for (;;)
        {
            variants.add(0, "_" + nl + ".properties");
            int ix = nl.lastIndexOf('_');
            if (ix == -1) break;
            
            nl = nl.substring(0, ix);
        }
        variants.add(0, ".properties");

        // Resources are looked up by the class name as a path, so the files sit next to the class,
        // e.g. FunctionColumns_LS_en.properties.
        String baseName = FunctionColumns_LS.class.getName().replace('.', '/');
        // getClassLoader returns null for a class loaded by the bootstrap loader, which is why the
        // lookup falls back to the system loader.
        ClassLoader cl = FunctionColumns_LS.class.getClassLoader();
        Properties props = null;
        for (String variant : variants)
        {
            String name = baseName + variant;
            InputStream is = cl != null?
                                    cl.getResourceAsStream(name) :
                                    ClassLoader.getSystemResourceAsStream(name);
            if (is != null)
            {
                try
                {
                    // Each found file gets a new Properties whose defaults are the previous one.
                    // Lookups therefore try the last-loaded, most specific file first and then
                    // fall back through the earlier ones. A variant with no resource is skipped
                    // without breaking the chain.
                    props = new Properties(props);
                    props.load(is);
                }
                catch (IOException ex)
                {
                    // A load that fails part way keeps the new, partly filled layer over the
                    // earlier ones. Only a message is printed and initialization continues.
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ex)
                    {
                        // Ignored
                    }
                }
            }
        }
        // If no file was found at all, an empty table makes every constant take the warning text
        // from getLocalizedMessage.
        if (props == null) props = new Properties();

        BASE_ADDRESS            = getLocalizedMessage("BASE_ADDRESS", props);
        START_ADDRESS           = getLocalizedMessage("START_ADDRESS", props);
        END_ADDRESS             = getLocalizedMessage("END_ADDRESS", props);
        SIZE                    = getLocalizedMessage("SIZE", props);
        COMPILATION_UNIT        = getLocalizedMessage("COMPILATION_UNIT", props);
        IMAGE                   = getLocalizedMessage("IMAGE", props);
        NAME                    = getLocalizedMessage("NAME", props);
        MANGLED_NAME            = getLocalizedMessage("MANGLED_NAME", props);

        BASE_ADDRESS_TOOLTIP    = getLocalizedMessage("BASE_ADDRESS_TOOLTIP", props);
        START_ADDRESS_TOOLTIP   = getLocalizedMessage("START_ADDRESS_TOOLTIP", props);
        END_ADDRESS_TOOLTIP     = getLocalizedMessage("END_ADDRESS_TOOLTIP", props);
        SIZE_TOOLTIP            = getLocalizedMessage("SIZE_TOOLTIP", props);
        COMPILATION_UNIT_TOOLTIP= getLocalizedMessage("COMPILATION_UNIT_TOOLTIP", props);
        IMAGE_TOOLTIP           = getLocalizedMessage("IMAGE_TOOLTIP", props);
        NAME_TOOLTIP            = getLocalizedMessage("NAME_TOOLTIP", props);
        MANGLED_TOOLTIP         = getLocalizedMessage("MANGLED_TOOLTIP", props);
    }
    
    /**
     * A missing key yields a visible warning naming the key and this class instead of null. A
     * missing translation therefore shows up as text in the UI rather than failing.
     */
    private static final String getLocalizedMessage(String key, Properties props)
    {
        return props.getProperty(key, "Warning: Missing message for " + key + " in: " +
                                      FunctionColumns_LS.class.getName());
    }
    
    /**
     * Converts from a {@link FunctionColumns} to a user-readable string value.
     * 
     * @param col   The column we wish a string version of the name for.
     *
     * @return Text used to describe the named column.
     */
    static final String toString(FunctionColumns col)
    {
        // A null col throws NullPointerException at the switch.
        switch (col)
        {
        case BASE_ADDRESS:          return BASE_ADDRESS;
        case COMPILATION_UNIT:      return COMPILATION_UNIT;
        case END_ADDRESS:           return END_ADDRESS;
        case IMAGE:                 return IMAGE;
        case NAME:                  return NAME;
        case MANGLED_NAME:          return MANGLED_NAME;
        case SIZE:                  return SIZE;
        case START_ADDRESS:         return START_ADDRESS;

        default:
            // Any enum constant not listed above is shown by its raw Java name.
            return col.name();
        }
    }
}
