/*
 * Loads the localized user-interface strings for debugger menus, dialogs and view actions once,
 * when the class is first initialised, and exposes each one as a constant. The static block builds
 * a list of resource file suffixes from the default locale, ordered from the most general to the
 * most specific. It then loads every matching properties file it finds, layering each one over the
 * previous one as its defaults. Each constant is read from that layered set, and a key found
 * nowhere yields a warning string instead of null.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings({"JavaDoc", "SameParameterValue"})
class DataFormatterContributor_LS
{
    // Each constant is assigned exactly once in the static block below, from the key spelled like
    // its name, so a constant added here must also be assigned there or the class will not
    // compile.
    static final String ADD_SYMBOL_FILE;
    static final String EXISTING_EXPRESSIONS_VIEW;
    static final String FILE_NOT_FOUND;
    static final String INVALID_FILE;
    static final String LOAD_FILE_ERROR_MESSAGE;
    static final String LOAD_FILE_ERROR_TITLE;
    static final String LOAD_SYMBOLS;
    static final String MENU_BREAKPOINT_PROPERTIES;
    static final String MENU_COPY;
    static final String MENU_CUT;
    static final String MENU_DELETE;
    static final String MENU_DISABLE_BREAKPOINT;
    static final String MENU_DISABLE_WATCHPOINT;
    static final String MENU_ENABLE_BREAKPOINT;
    static final String MENU_ENABLE_WATCHPOINT;
    static final String MENU_FILTER;
    static final String MENU_PASTE;
    static final String MENU_REMOVE_BREAKPOINT;
    static final String MENU_RESOLVE_BREAKPOINT;
    static final String MENU_RESOLVE_WATCHPOINT;
    static final String MENU_RUN_TO_SELECTION;
    static final String MENU_SELECT_ALL;
    static final String MENU_SET_PC_TO_SELECTION;
    static final String MENU_TOGGLE_BREAKPOINT;
    static final String MENU_TOGGLE_HARDWARE_BREAKPOINT;
    static final String MENU_TOGGLE_WATCHPOINT;
    static final String MENU_WATCHPOINT_PROPERTIES;
    static final String NEW_EXPRESSIONS_VIEW;
    static final String SHOW_DEREFERENCE_IN_DISASSEMBLY_VIEW;
    static final String SHOW_DEREFERENCE_IN_MEMORY_VIEW;
    static final String SHOW_DISASSEMBLY_AT_REGISTER;
    static final String SHOW_IN_DISASSEMBLY_VIEW;
    static final String SHOW_IN_MEMORY_VIEW;
    static final String SHOW_IN_REGISTER_VIEW;
    static final String SHOW_MEMORY_AT_REGISTER;
    static final String UNLOAD_SYMBOLS;
    
    // Runs once on class initialisation, and the constants can only be read after the layered
    // properties are complete.
    static
    {
        // Starts from the full locale text, for example "en_US", and strips one
        // underscore-separated part on each pass.
        String nl = Locale.getDefault().toString();
        ArrayList<String> variants = new ArrayList<>(4);
        
        // Trace for "en_US": the first pass adds "_en_US.properties" and the second adds
        // "_en.properties" in front of it. No underscore is then left, so ".properties" goes
        // first, giving [".properties", "_en.properties", "_en_US.properties"].
        for (;;)
        {
            // Inserting at index 0 keeps the list ordered from the general suffix to the specific
            // one.
            variants.add(0, '_' + nl + ".properties");
            int lastSeparator = nl.lastIndexOf('_');
            
            if (lastSeparator == -1)
            {
                variants.add(0, ".properties");
                break;
            }
            
            // Drops the last part, so "en_US" becomes "en" for the next pass.
            nl = nl.substring(0, lastSeparator);
        }
        
        // The resource path sits beside this class, so the bundles share the class name and differ
        // only by suffix.
        String root = DataFormatterContributor_LS.class.getName().replace('.', '/');
        ClassLoader loader = DataFormatterContributor_LS.class.getClassLoader();
        Properties props = null;
        
        for (String extension : variants)
        {
            String variant = root + extension;
            InputStream input;
            // A null loader is handled by asking the system class loader for the resource instead.
            if (loader != null)
            {
                input = loader.getResourceAsStream(variant);
            }
            else
            {
                input = ClassLoader.getSystemResourceAsStream(variant);
            }
            
            // A file that is missing for a suffix is skipped, and the layers are built from
            // whichever files exist.
            if (input != null)
            {
                try
                {
                    // Using the previous layer as defaults lets keys in this more specific file
                    // win, while keys it lacks are still found in the earlier files.
                    props = new Properties(props);
                    
                    props.load(input);
                }
                catch (IOException e)
                {
                    // On a read error the new layer keeps whatever it had read and still sits on
                    // the earlier layers, so loading goes on with the next suffix.
                    System.err.println("Error: Unable to load resource bundle: " + variant);
                }
                finally
                {
                    // The stream is closed whether loading worked or not, and a failure to close
                    // is ignored.
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        
        // No bundle was found for any suffix, so an empty set is used and every constant gets the
        // warning text.
        if (props == null)
        {
            props = new Properties();
        }
        
        ADD_SYMBOL_FILE = getLocalizedMessage("ADD_SYMBOL_FILE", props);
        EXISTING_EXPRESSIONS_VIEW = getLocalizedMessage("EXISTING_EXPRESSIONS_VIEW", props);
        FILE_NOT_FOUND = getLocalizedMessage("FILE_NOT_FOUND", props);
        INVALID_FILE = getLocalizedMessage("INVALID_FILE", props);
        LOAD_FILE_ERROR_MESSAGE = getLocalizedMessage("LOAD_FILE_ERROR_MESSAGE", props);
        LOAD_FILE_ERROR_TITLE = getLocalizedMessage("LOAD_FILE_ERROR_TITLE", props);
        LOAD_SYMBOLS = getLocalizedMessage("LOAD_SYMBOLS", props);
        MENU_BREAKPOINT_PROPERTIES = getLocalizedMessage("MENU_BREAKPOINT_PROPERTIES", props);
        MENU_COPY = getLocalizedMessage("MENU_COPY", props);
        MENU_CUT = getLocalizedMessage("MENU_CUT", props);
        MENU_DELETE = getLocalizedMessage("MENU_DELETE", props);
        MENU_DISABLE_BREAKPOINT = getLocalizedMessage("MENU_DISABLE_BREAKPOINT", props);
        MENU_DISABLE_WATCHPOINT = getLocalizedMessage("MENU_DISABLE_WATCHPOINT", props);
        MENU_ENABLE_BREAKPOINT = getLocalizedMessage("MENU_ENABLE_BREAKPOINT", props);
        MENU_ENABLE_WATCHPOINT = getLocalizedMessage("MENU_ENABLE_WATCHPOINT", props);
        MENU_FILTER = getLocalizedMessage("MENU_FILTER", props);
        MENU_PASTE = getLocalizedMessage("MENU_PASTE", props);
        MENU_REMOVE_BREAKPOINT = getLocalizedMessage("MENU_REMOVE_BREAKPOINT", props);
        MENU_RESOLVE_BREAKPOINT = getLocalizedMessage("MENU_RESOLVE_BREAKPOINT", props);
        MENU_RESOLVE_WATCHPOINT = getLocalizedMessage("MENU_RESOLVE_WATCHPOINT", props);
        MENU_RUN_TO_SELECTION = getLocalizedMessage("MENU_RUN_TO_SELECTION", props);
        MENU_SELECT_ALL = getLocalizedMessage("MENU_SELECT_ALL", props);
        MENU_SET_PC_TO_SELECTION = getLocalizedMessage("MENU_SET_PC_TO_SELECTION", props);
        MENU_TOGGLE_BREAKPOINT = getLocalizedMessage("MENU_TOGGLE_BREAKPOINT", props);
        MENU_TOGGLE_HARDWARE_BREAKPOINT = getLocalizedMessage("MENU_TOGGLE_HARDWARE_BREAKPOINT", props);
        MENU_TOGGLE_WATCHPOINT = getLocalizedMessage("MENU_TOGGLE_WATCHPOINT", props);
        MENU_WATCHPOINT_PROPERTIES = getLocalizedMessage("MENU_WATCHPOINT_PROPERTIES", props);
        NEW_EXPRESSIONS_VIEW = getLocalizedMessage("NEW_EXPRESSIONS_VIEW", props);
        SHOW_DEREFERENCE_IN_DISASSEMBLY_VIEW = getLocalizedMessage("SHOW_DEREFERENCE_IN_DISASSEMBLY_VIEW", props);
        SHOW_DEREFERENCE_IN_MEMORY_VIEW = getLocalizedMessage("SHOW_DEREFERENCE_IN_MEMORY_VIEW", props);
        SHOW_DISASSEMBLY_AT_REGISTER = getLocalizedMessage("SHOW_DISASSEMBLY_AT_REGISTER", props);
        SHOW_IN_DISASSEMBLY_VIEW = getLocalizedMessage("SHOW_IN_DISASSEMBLY_VIEW", props);
        SHOW_IN_MEMORY_VIEW = getLocalizedMessage("SHOW_IN_MEMORY_VIEW", props);
        SHOW_IN_REGISTER_VIEW = getLocalizedMessage("SHOW_IN_REGISTER_VIEW", props);
        SHOW_MEMORY_AT_REGISTER = getLocalizedMessage("SHOW_MEMORY_AT_REGISTER", props);
        UNLOAD_SYMBOLS = getLocalizedMessage("UNLOAD_SYMBOLS", props);
    }
    
    /**
     * Retrieve an externalized string.
     *
     * @param key - Key of the string to retrieve.
     * @param properties - Properties file to be used when performing the lookup.
     * @return Message with this key or a failure message if not found.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // getProperty also searches the defaults, so a key is looked up from the most specific
        // file down to the base file. A key absent from all of them gets a message naming the key
        // and this class, so the label is never null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataFormatterContributor_LS.class.getName());
    }
}
