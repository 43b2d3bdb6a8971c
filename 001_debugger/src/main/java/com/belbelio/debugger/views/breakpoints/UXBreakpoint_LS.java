package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Private class that defines localized messages.
 * <p>
 * Uses the standard Java facilities for localized messages.
 */
class UXBreakpoint_LS
{
    //
    //  Final Fields
    //

    /** Message bundle for an address. */
    static final String ADDRESS;

    /** Message bundle for an address level. */
    static final String ADDRESS_LEVEL;

    /** Message bundle for break-script-mode <auto>. */
    static final String AUTO;

    /** Message bundle for a breakpoint. */
    static final String BREAKPOINT;

    /** Message bundle for string text "break-script-mode". */
    static final String BREAK_SCRIPT;

    /** Message bundle for the text label of same name. */
    static final String CONTINUE_AFTER_BREAK;

    /** Message bundle for an expression. */
    static final String EXPRESSION;

    /** Message bundle for an expression level. */
    static final String EXPRESSION_LEVEL;

    /** Message bundle for a function level. */
    static final String FUNCTION_LEVEL;

    /** Message bundle for a hardware breakpoint. */
    static final String HARDWARE_BREAKPOINT;

    /** Message bundle for a hardware read watchpoint. */
    static final String HARDWARE_READ_WATCHPOINT;

    /** Message bundle for a hardware read-write watchpoint. */
    static final String HARDWARE_READ_WRITE_WATCHPOINT;

    /** Message bundle for a hardware write watchpoint. */
    static final String HARDWARE_WRITE_WATCHPOINT;

    /** Message bundle for hit (singular). */
    static final String HIT;

    /** Message bundle for hits (plural). */
    static final String HITS;

    /** Message bundle for hw (hardware) short hand. */
    static final String HW;

    /** Message bundle for message text "ignore". */
    static final String IGNORE;

    /**
     * Message bundle for label "ignore count" in the GUI labels/tab and item in the break properties
     * table.
     */
    static final String IGNORE_COUNT;

    /** Message bundle for label image for items in the GUI breakpoint view. */
    static final String IMAGE;

    /** Message bundle for lower-case hw (hardware) short hand. */
    static final String LC_HW;

    /** Message bundle for string text "location". */
    static final String LOCATION;

    /** Message bundle for string text "PENDING". */
    static final String PENDING;

    /** Message bundle for string text "read-only". */
    static final String READ_ONLY;

    /** Message bundle for string text "silent". */
    static final String SILENT;

    /** Message bundle for a software breakpoint. */
    static final String SOFTWARE_BREAKPOINT;

    /** Message bundle for a source level. */
    static final String SOURCE_LEVEL;

    /** Message bundle for "State" for the state table column. */
    static final String STATE;

    /** Message bundle for label <i>Stop Condition</i> in the Properties Panel. */
    static final String STOP_CONDITION;

    /** Message bundle for start capture for Streamline trace */
    static final String STREAMLINE_CAPTURE_START;

    /** Message bundle for stop capture for Streamline trace */
    static final String STREAMLINE_CAPTURE_STOP;

    /** Message bundle for string text common short hand for the <i>Software Breakpoint</i> constant. */
    static final String SW;

    /** Message bundle for a temporary breakpoint. */
    static final String TEMPORARY_BREAKPOINT;

    /** Message bundle for string text "Unexpected breakpoint type". */
    static final String UNEXPECTED_BREAKPOINT_TYPE;

    /** Message bundle for string text "Unknown" */
    static final String UNKNOWN;

    //
    //  Static Initializer
    //

    static {
        // Fetch as a list of resource bundle identifiers
        String key = Locale.getDefault().toString();
        // This builds the candidate file suffixes from general to specific, by repeatedly cutting
        // the locale string at its last underscore. For example, a default locale of fr_FR gives
        // ".properties", "_fr.properties", "_fr_FR.properties". The base file is always first in
        // the list, whatever the locale.
        ArrayList<String> list = new ArrayList<String>(4);
        do {
            list.add(0, "_" + key + ".properties");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            int index = key.lastIndexOf('_');
            if (index != -1) {
                key = key.substring(0, index);
            }
            else {
                list.add(0, ".properties");  //$NON-NLS-1$
                break;
            }
        }
        while (true);

        // Load properties with inheritance.
        String name = UXBreakpoint_LS.class.getName().replace('.', '/');
        // The same class loader that loaded this class is used, so the properties files must sit
        // beside it in the same package path.
        ClassLoader loader = UXBreakpoint_LS.class.getClassLoader();
        Properties properties = null;
        // Files are loaded in list order. Each found file wraps the previously loaded layers as
        // its defaults, so a locale file needs to hold only the keys it changes. Any key it omits
        // falls through to the broader files. Absent files are skipped and leave the chain intact.
        for (String language : list) {
            String resource = name + language;
            // A null class loader means the bootstrap loader, so the system loader is used
            // instead.
            InputStream stream = (loader != null) ? loader.getResourceAsStream(resource)
                                                  : ClassLoader.getSystemResourceAsStream(resource);
            if (stream != null) {
                try {
                    properties = new Properties(properties);
                    properties.load(stream);
                }
                catch (IOException exception) {
                    // The layer created just before loading stays in the chain after a failure. It
                    // keeps whatever entries were read, and the earlier layers are still reached
                    // through its defaults. Only a message on standard error reports the failure.
                    System.err.println("Error: Unable to load resource bundle: " + resource);  //$NON-NLS-1$
                }
                finally {
                    try {
                        // The stream is closed on every path, including after a failed load. A
                        // failure to close does not affect the values already loaded.
                        stream.close();
                    }
                    catch (IOException exception) {
                        // Ignore.
                    }
                }
            }
        }
        // The reference is still null only when no file was found for any suffix. An empty set
        // then gives every constant its warning text rather than failing class initialisation.
        if (properties == null) {
            properties = new Properties();
        }

        // Extract values from property set
        ADDRESS = getLocalizedMessage("ADDRESS", properties);  //$NON-NLS-1$
        ADDRESS_LEVEL = getLocalizedMessage("ADDRESS_LEVEL", properties);  //$NON-NLS-1$
        AUTO = getLocalizedMessage("AUTO", properties);  //$NON-NLS-1$
        BREAKPOINT = getLocalizedMessage("BREAKPOINT", properties);  //$NON-NLS-1$
        BREAK_SCRIPT = getLocalizedMessage("BREAK_SCRIPT", properties);  //$NON-NLS-1$
        CONTINUE_AFTER_BREAK = getLocalizedMessage("CONTINUE_AFTER_BREAK", properties); //$NON-NLS-1$
        EXPRESSION = getLocalizedMessage("EXPRESSION", properties);  //$NON-NLS-1$
        EXPRESSION_LEVEL = getLocalizedMessage("EXPRESSION_LEVEL", properties);  //$NON-NLS-1$
        FUNCTION_LEVEL = getLocalizedMessage("FUNCTION_LEVEL", properties);  //$NON-NLS-1$
        HARDWARE_BREAKPOINT = getLocalizedMessage("HARDWARE_BREAKPOINT", properties);  //$NON-NLS-1$
        HARDWARE_READ_WATCHPOINT = getLocalizedMessage("HARDWARE_READ_WATCHPOINT", properties);  //$NON-NLS-1$
        HARDWARE_READ_WRITE_WATCHPOINT = getLocalizedMessage("HARDWARE_READ_WRITE_WATCHPOINT", properties);  //$NON-NLS-1$
        HARDWARE_WRITE_WATCHPOINT = getLocalizedMessage("HARDWARE_WRITE_WATCHPOINT", properties);  //$NON-NLS-1$
        HIT = getLocalizedMessage("HIT", properties);  //$NON-NLS-1$
        HITS = getLocalizedMessage("HITS", properties);  //$NON-NLS-1$
        HW = getLocalizedMessage("HW", properties);
        IGNORE = getLocalizedMessage("IGNORE", properties);  //$NON-NLS-1$
        IGNORE_COUNT = getLocalizedMessage("IGNORE_COUNT", properties);  //$NON-NLS-1$
        IMAGE = getLocalizedMessage("IMAGE", properties);  //$NON-NLS-1$
        LC_HW = getLocalizedMessage("LC_HW", properties);
        LOCATION = getLocalizedMessage("LOCATION", properties);  //$NON-NLS-1$
        PENDING = getLocalizedMessage("PENDING", properties);  //$NON-NLS-1$
        READ_ONLY = getLocalizedMessage("READ_ONLY", properties);  //$NON-NLS-1$
        SILENT = getLocalizedMessage("SILENT", properties);  //$NON-NLS-1$
        SOFTWARE_BREAKPOINT = getLocalizedMessage("SOFTWARE_BREAKPOINT", properties);  //$NON-NLS-1$
        SOURCE_LEVEL = getLocalizedMessage("SOURCE_LEVEL", properties);  //$NON-NLS-1$
        STATE = getLocalizedMessage("STATE", properties);  //$NON-NLS-1$
        STOP_CONDITION = getLocalizedMessage("STOP_CONDITION", properties);  //$NON-NLS-1$
        STREAMLINE_CAPTURE_START = getLocalizedMessage("STREAMLINE_CAPTURE_START", properties);  //$NON-NLS-1$
        STREAMLINE_CAPTURE_STOP = getLocalizedMessage("STREAMLINE_CAPTURE_STOP", properties);  //$NON-NLS-1$
        SW = getLocalizedMessage("SW", properties);  //$NON-NLS-1$
        TEMPORARY_BREAKPOINT = getLocalizedMessage("TEMPORARY_BREAKPOINT", properties);  //$NON-NLS-1$
        UNEXPECTED_BREAKPOINT_TYPE = getLocalizedMessage("UNEXPECTED_BREAKPOINT_TYPE", properties);  //$NON-NLS-1$
        UNKNOWN = getLocalizedMessage("UNKNOWN", properties);  //$NON-NLS-1$
    }

    //
    //  Private Methods
    //

    /**
     * Extract a message from the resource bundle.
     * 
     * @param key The message key.
     * @param bundle The resource bundle to use.
     * @return Localized string.
     */
    private static final String getLocalizedMessage(String key, Properties bundle)
    {
        // getProperty searches the whole defaults chain, so the most specific file wins. A key
        // missing from every file yields visible warning text naming the key and this class, never
        // null.
        String message = bundle.getProperty(key);
        if (message == null) {
            message = "Warning: Missing message for " + key + " in: " + UXBreakpoint_LS.class.getName();  //$NON-NLS-1$//$NON-NLS-2$
        }
        return message;
    }
}
