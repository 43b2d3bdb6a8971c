/*
 * Loads the user-interface strings for the breakpoint properties dialog once, when the class is
 * first initialised, from properties resources on the classpath next to this class. The static
 * block builds resource suffixes from the default locale and loads each resource that exists, from
 * least to most specific. It chains each loaded table onto the previous one as its defaults. Each
 * static field is then filled by key through getLocalizedMessage, which substitutes a warning text
 * for any key none of the loaded tables define, so no field is ever null.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 *
 * This class provides the user interface strings for the class:
 * <code>BreakpointPropertiesDialog</code>.
 *
 */
class BreakpointPropertiesDialog_LS {
    static final String TITLE;
    static final String HOST_LOCATION_LABEL;
    static final String HOST_LOCATION_TOOLTIP;
    static final String DESCRIPTION_LABEL;
    static final String DESCRIPTION_TOOLTIP;
    static final String ADDRESSES_LABEL;
    static final String ADDRESS_LABEL;
    static final String ADDRESS_TOOLTIP;
    static final String TYPE_LABEL;
    static final String TYPE_TOOLTIP;
    static final String ACTION_LABEL;
    static final String ACTION_TOOLTIP;
    static final String CONDITION_LABEL;
    static final String CONDITION_TOOLTIP;
    static final String IGNORE_COUNT_LABEL;
    static final String IGNORE_COUNT_TOOLTIP;
    static final String CONTINUE_LABEL;
    static final String CONTINUE_TOOLTIP;
    static final String STATE_LABEL;
    static final String STATE_TOOLTIP;
    static final String THREAD_LABEL;
    static final String THREAD_TOOLTIP;
    static final String THREAD_WARNING_LABEL;
    static final String THREAD_WARNING_TOOLTIP;
    static final String WORKSPACE;
    static final String FILESYSTEM;
    static final String WORKSPACE_TOOLTIP;
    static final String FILESYSTEM_TOOLTIP;
    static final String BROWSE_WORKSPACE_TITLE;
    static final String BROWSE_FILESYSTEM_TITLE;
    static final String SCRIPT_FILE_NOT_FOUND;
    static final String NO_CURRENT_ADDRESS;
    static final String READ_ONLY_BREAKPOINT_TITLE;
    static final String SUPPORTED_TEXT;
    static final String UNSUPPORTED_TEXT;
    static final String UNKNOWN_TEXT;
    static final String STREAMLINE_CAPTURE_START;
    static final String STREAMLINE_CAPTURE_STOP;
    static final String STREAMLINE_CAPTURE_TYPE;
    static final String VERBOSE_LABEL;
    static final String VERBOSE_TOOLTIP;
    static final String HAS_VMID_LABEL;
    static final String HAS_VMID_TOOLTIP;
    static final String VMID_LABEL;
    static final String VMID_TOOLTIP;
    static final String COMPILE_LOCATION_LABEL;
    static final String COMPILE_LOCATION_TOOLTIP;

    static {
        // The default locale's string form, such as "en_US", is stripped one "_" segment at a time
        // to produce less and less specific suffixes.
        String localeString = Locale.getDefault().toString();
        ArrayList<String> localeExtensions = new ArrayList<String>(4);
        // Each pass inserts at the front, so the list ends up ordered least specific first. For
        // "en_US", pass one adds "_en_US.properties" and cuts the string to "en". Pass two puts
        // "_en.properties" in front, finds no "_", and stops with ["_en.properties",
        // "_en_US.properties"].
        while (true) {
            localeExtensions.add(0, new StringBuilder().append("_").append(localeString).append(".properties").toString());
            final int index = localeString.lastIndexOf('_');
            if (index == -1) {
                break;
            }
            localeString = localeString.substring(0, index);
        }
        // The base resource goes first so that it becomes the bottom of the defaults chain; for
        // "en_US" the final order is ".properties", "_en.properties", "_en_US.properties".
        localeExtensions.add(0, ".properties");
        // Resource names become "com/belbelio/debugger/views/breakpoints/BreakpointPropertiesDialog_LS"
        // plus a suffix, and are looked up on the classpath.
        final String resourceName = BreakpointPropertiesDialog_LS.class.getName().replace('.', '/');
        // A class loaded by the bootstrap loader reports a null class loader, so the lookup below
        // falls back to the system class loader in that case.
        final ClassLoader classLoader = BreakpointPropertiesDialog_LS.class.getClassLoader();
        Properties properties = null;
        // Resources that are not found are skipped without any message; only the ones found add a
        // level to the chain.
        for (String localeExtension : localeExtensions) {
            final String bundleName = new StringBuilder().append(resourceName).append(localeExtension).toString();
            // Try with a filename
            InputStream inputStream = null;
            if (classLoader != null) {
                inputStream = classLoader.getResourceAsStream(bundleName);
            } else {
                inputStream = ClassLoader.getSystemResourceAsStream(bundleName);
            }
            if (inputStream != null) {
                try {
                    // Wrapping the previous table as defaults lets a key in a more specific file
                    // override the same key from a less specific one, while keys it lacks are
                    // still found lower down. The new table is created before load, so a failed
                    // load still leaves a level in the chain, holding whatever was read before the
                    // error.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                } catch (IOException exception) {
                    // A read failure is only reported on standard error; initialisation carries on
                    // with the remaining suffixes.
                    System.err.println(new StringBuilder().append("Error: Unable to load resource bundle: ").append(bundleName).toString());
                } finally {
                    try {
                        // The stream is closed whether or not loading succeeded, and a failure to
                        // close is ignored.
                        inputStream.close();
                    } catch (IOException exception) {
                        // ignored
                    }
                }
            }
        }
        // When no resource was found at all an empty table is used, so every field below receives
        // its missing-message warning instead of the class failing to initialise.
        if (properties == null) {
            properties = new Properties();
        }
        // Keys match the field names exactly; renaming a field without renaming its key in every
        // properties file makes it show the warning text.
        TITLE = getLocalizedMessage("TITLE", properties);
        HOST_LOCATION_LABEL = getLocalizedMessage("HOST_LOCATION_LABEL", properties);
        HOST_LOCATION_TOOLTIP = getLocalizedMessage("HOST_LOCATION_TOOLTIP", properties);
        DESCRIPTION_LABEL = getLocalizedMessage("DESCRIPTION_LABEL", properties);
        DESCRIPTION_TOOLTIP = getLocalizedMessage("DESCRIPTION_TOOLTIP", properties);
        ADDRESSES_LABEL = getLocalizedMessage("ADDRESSES_LABEL", properties);
        ADDRESS_LABEL = getLocalizedMessage("ADDRESS_LABEL", properties);
        ADDRESS_TOOLTIP = getLocalizedMessage("ADDRESS_TOOLTIP", properties);
        TYPE_LABEL = getLocalizedMessage("TYPE_LABEL", properties);
        TYPE_TOOLTIP = getLocalizedMessage("TYPE_TOOLTIP", properties);
        ACTION_LABEL = getLocalizedMessage("ACTION_LABEL", properties);
        ACTION_TOOLTIP = getLocalizedMessage("ACTION_TOOLTIP", properties);
        CONDITION_LABEL = getLocalizedMessage("CONDITION_LABEL", properties);
        CONDITION_TOOLTIP = getLocalizedMessage("CONDITION_TOOLTIP", properties);
        IGNORE_COUNT_LABEL = getLocalizedMessage("IGNORE_COUNT_LABEL", properties);
        IGNORE_COUNT_TOOLTIP = getLocalizedMessage("IGNORE_COUNT_TOOLTIP", properties);
        CONTINUE_LABEL = getLocalizedMessage("CONTINUE_LABEL", properties);
        CONTINUE_TOOLTIP = getLocalizedMessage("CONTINUE_TOOLTIP", properties);
        STATE_LABEL = getLocalizedMessage("STATE_LABEL", properties);
        STATE_TOOLTIP = getLocalizedMessage("STATE_TOOLTIP", properties);
        THREAD_LABEL = getLocalizedMessage("THREAD_LABEL", properties);
        THREAD_TOOLTIP = getLocalizedMessage("THREAD_TOOLTIP", properties);
        THREAD_WARNING_LABEL = getLocalizedMessage("THREAD_WARNING_LABEL", properties);
        THREAD_WARNING_TOOLTIP = getLocalizedMessage("THREAD_WARNING_TOOLTIP", properties);
        WORKSPACE = getLocalizedMessage("WORKSPACE", properties);
        FILESYSTEM = getLocalizedMessage("FILESYSTEM", properties);
        WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP", properties);
        FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP", properties);
        BROWSE_WORKSPACE_TITLE = getLocalizedMessage("BROWSE_WORKSPACE_TITLE", properties);
        BROWSE_FILESYSTEM_TITLE = getLocalizedMessage("BROWSE_FILESYSTEM_TITLE", properties);
        SCRIPT_FILE_NOT_FOUND = getLocalizedMessage("SCRIPT_FILE_NOT_FOUND", properties);
        NO_CURRENT_ADDRESS = getLocalizedMessage("NO_CURRENT_ADDRESS", properties);
        READ_ONLY_BREAKPOINT_TITLE = getLocalizedMessage("READ_ONLY_BREAKPOINT_TITLE", properties);
        SUPPORTED_TEXT = getLocalizedMessage("SUPPORTED_TEXT", properties);
        UNSUPPORTED_TEXT = getLocalizedMessage("UNSUPPORTED_TEXT", properties);
        UNKNOWN_TEXT = getLocalizedMessage("UNKNOWN_TEXT", properties);
        STREAMLINE_CAPTURE_START = getLocalizedMessage("STREAMLINE_CAPTURE_START", properties);
        STREAMLINE_CAPTURE_STOP = getLocalizedMessage("STREAMLINE_CAPTURE_STOP", properties);
        STREAMLINE_CAPTURE_TYPE = getLocalizedMessage("STREAMLINE_CAPTURE_TYPE", properties);
        VERBOSE_LABEL = getLocalizedMessage("VERBOSE_LABEL", properties);
        VERBOSE_TOOLTIP = getLocalizedMessage("VERBOSE_TOOLTIP", properties);
        HAS_VMID_LABEL = getLocalizedMessage("HAS_VMID_LABEL", properties);
        HAS_VMID_TOOLTIP = getLocalizedMessage("HAS_VMID_TOOLTIP", properties);
        VMID_LABEL = getLocalizedMessage("VMID_LABEL", properties);
        VMID_TOOLTIP = getLocalizedMessage("VMID_TOOLTIP", properties);
        COMPILE_LOCATION_LABEL = getLocalizedMessage("COMPILE_LOCATION_LABEL", properties);
        COMPILE_LOCATION_TOOLTIP = getLocalizedMessage("COMPILE_LOCATION_TOOLTIP", properties);
    }

    /**
     * Never returns null. getProperty searches the whole defaults chain. A key absent from all of
     * it yields, for TITLE, "Warning: Missing message for TITLE in:
     * com.belbelio.debugger.views.breakpoints.BreakpointPropertiesDialog_LS".
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, new StringBuilder().append("Warning: Missing message for ").append(key).append(
                " in: ").append(BreakpointPropertiesDialog_LS.class.getName()).toString());
    }
}
