/*
 * Loads this package's tracepoint messages once, when the class initializes, from properties
 * resources stored beside the class. The files are layered from the base file to the most specific
 * locale, so specific entries override general ones, and any key still missing becomes a
 * placeholder text that names the key.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Externalized Strings
 */
class UXTracepoint_LS {

    static final String FILE_NOT_LOADED;
    static final String LINE_NOT_MAPPED;
    static final String NO_TRACE_POINTS;
    static final String TOGGLE_TRACE_START_POINT;
    static final String TOGGLE_TRACE_STOP_POINT;
    static final String TOGGLE_TRACE_TRIGGER_POINT;

    static {
        // initialize resource bundle
        String language = Locale.getDefault().toString();

        // For locale en_US the loop adds "_en_US.properties", then "_en.properties", then
        // ".properties", each at the front, which gives general-to-specific order.
        ArrayList<String> filenames = new ArrayList<String>(4);

        while (true) {
            filenames.add(0, "_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int p = language.lastIndexOf('_');

            if (p == -1) {
                filenames.add(0, ".properties"); //$NON-NLS-1$
                break;
            }
            else {
                language = language.substring(0, p);
            }
        }

        // Resource names are the class path plus each suffix, such as
        // UXTracepoint_LS_en.properties in this package folder.
        final String className = UXTracepoint_LS.class.getName().replace('.', '/');
        final ClassLoader loader = UXTracepoint_LS.class.getClassLoader();
        Properties properties = null;

        for(String filename : filenames) {
            String resourceName = className + filename;
            InputStream resource = null;

            if (loader != null) {
                resource = loader.getResourceAsStream(resourceName);
            }
            else {
                resource = ClassLoader.getSystemResourceAsStream(resourceName);
            }

            if (resource != null) {
                try {
                    // Each file wraps the ones loaded before it as defaults, so a later, more
                    // specific file overrides them and lookups fall back to them.
                    properties = new Properties(properties);
                    properties.load(resource);
                }
                catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
                }
                finally {
                    try {
                        resource.close();
                    }
                    catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        // ensure properties exists
        if (properties == null) {
            // With no file found, every message below becomes its placeholder.
            properties = new Properties();
        }

        FILE_NOT_LOADED = getLocalizedMessage("FILE_NOT_LOADED", properties); //$NON-NLS-1$
        LINE_NOT_MAPPED = getLocalizedMessage("LINE_NOT_MAPPED", properties); //$NON-NLS-1$
        NO_TRACE_POINTS = getLocalizedMessage("NO_TRACE_POINTS", properties); //$NON-NLS-1$
        TOGGLE_TRACE_START_POINT = getLocalizedMessage("TOGGLE_TRACE_START_POINT", properties); //$NON-NLS-1$
        TOGGLE_TRACE_STOP_POINT = getLocalizedMessage("TOGGLE_TRACE_STOP_POINT", properties); //$NON-NLS-1$
        TOGGLE_TRACE_TRIGGER_POINT = getLocalizedMessage("TOGGLE_TRACE_TRIGGER_POINT", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
        // The fallback names the key and this class, so a missing entry shows up in the UI instead
        // of null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + UXTracepoint_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

}
