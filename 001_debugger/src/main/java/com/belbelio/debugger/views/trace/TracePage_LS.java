/*
 * Resolves the trace page's localized texts, for keys such as search, trigger and timestamp
 * messages, when the class is first initialized. Candidate properties resources beside the class
 * are derived from the default locale and loaded from generic to specific, each layered over the
 * previous one as defaults. Every key is then copied into a static final field. Keys absent from
 * all layers get a warning text naming the key and this class.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class is used to retrieve localized messages.
 */
class TracePage_LS {
    
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> bundles = new ArrayList<String>(4);
        // The locale string is split at underscores from the right; e.g. "en_US" adds
        // _en_US.properties, then _en.properties, and with no underscore left the base .properties
        // is put at the front, giving three candidates.
        while (true) {
 
            bundles.add(0, "_" + locale + ".properties");
            // Strip off the last element and try again
            int ix = locale.lastIndexOf('_');
            if (ix == -1) {
                bundles.add(0, ".properties");
                break;
            }
            locale = locale.substring(0, ix);
        }
        // Dots become slashes so the resource names are paths relative to the class loader root,
        // in the same package directory as this class.
        String baseName = TracePage_LS.class.getName().replace('.', '/');
        ClassLoader loader = TracePage_LS.class.getClassLoader();
        Properties localizedMessages = null;
        // Build an inheritance hierarchy of properties files for language localization
        for (String bundle : bundles) {
            String resource = baseName + bundle;
            InputStream input = null;
            // getClassLoader can return null for the bootstrap loader, so the system class loader
            // is used instead.
            if (loader != null) {
                input = loader.getResourceAsStream(resource);
            } else {
                input = ClassLoader.getSystemResourceAsStream(resource);
            }
            // A candidate that is not found is skipped and leaves the chain unchanged; the chain
            // stays null only when every candidate is missing.
            if (input != null) {
                try {
                    // The new layer is linked in before load, so if load fails the keys read
                    // before the error stay and earlier layers remain as defaults.
                    localizedMessages = new Properties(localizedMessages);
                    localizedMessages.load(input);
                } catch (IOException execption) {
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                } finally {
                    // Closing in finally releases the stream whether or not loading succeeded; a
                    // failed close does not affect the messages already held.
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } 
        }
        if (localizedMessages == null) {
            // No bundle was found; fall back to empty messages
            localizedMessages = new Properties();
        }
        
        // Each field is assigned exactly once here, as a static final requires; adding a field
        // needs a line here and its key in the properties files to avoid the warning text.
        FIND_TRIGGER_MENU_TITLE = getLocalizedMessage("FIND_TRIGGER_MENU_TITLE", localizedMessages);
        INVALID_NO_FREQUENCY = getLocalizedMessage("INVALID_NO_FREQUENCY", localizedMessages);
        INVALID_NO_VALUE = getLocalizedMessage("INVALID_NO_VALUE", localizedMessages);
        INVALID_TIMESTAMP = getLocalizedMessage("INVALID_TIMESTAMP", localizedMessages);
        INVALID_TOO_MANY_PARAMS = getLocalizedMessage("INVALID_TOO_MANY_PARAMS", localizedMessages);
        NO_TIMESTAMPS_MESSAGE = getLocalizedMessage("NO_TIMESTAMPS_MESSAGE", localizedMessages);
        NO_TIMESTAMPS_TITLE = getLocalizedMessage("NO_TIMESTAMPS_TITLE", localizedMessages);
        ON_OFF_POINTS = getLocalizedMessage("ON_OFF_POINTS", localizedMessages);
        PROPERTIES = getLocalizedMessage("PROPERTIES", localizedMessages);
        SEARCH_EMPTY_TIMESTAMP_ERROR = getLocalizedMessage("SEARCH_EMPTY_TIMESTAMP_ERROR", localizedMessages);
        SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", localizedMessages);
        SEARCH_POINTS = getLocalizedMessage("SEARCH_POINTS", localizedMessages);
        SEARCH_TASK = getLocalizedMessage("SEARCH_TASK", localizedMessages);
        SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE", localizedMessages);
        TIMESTAMP_NOT_FOUND_MESSAGE = getLocalizedMessage("TIMESTAMP_NOT_FOUND_MESSAGE", localizedMessages);
        TIMESTAMP_SEARCH_PROGRESS_MESSAGE = getLocalizedMessage("TIMESTAMP_SEARCH_PROGRESS_MESSAGE", localizedMessages);
        TIMESTAMP_SEARCH_TITLE = getLocalizedMessage("TIMESTAMP_SEARCH_TITLE", localizedMessages);
        TRACE = getLocalizedMessage("TRACE", localizedMessages);
        TRACE_ENABLE_RANGES = getLocalizedMessage("TRACE_ENABLE_RANGES", localizedMessages);
        TRACE_NOT_ENABLED = getLocalizedMessage("TRACE_NOT_ENABLED", localizedMessages);
        TRACE_REFRESH_TOOLTIP = getLocalizedMessage("TRACE_REFRESH_TOOLTIP", localizedMessages);
        TRIGGER_NOT_FOUND_MESSAGE = getLocalizedMessage("TRIGGER_NOT_FOUND_MESSAGE", localizedMessages);
        TRIGGER_NOT_FOUND_TITLE = getLocalizedMessage("TRIGGER_NOT_FOUND_TITLE", localizedMessages);
        TRIGGER_POINTS = getLocalizedMessage("TRIGGER_POINTS", localizedMessages);
        TRIGGER_SEARCH_PROGRESS_MESSAGE = getLocalizedMessage("TRIGGER_SEARCH_PROGRESS_MESSAGE", localizedMessages);
    }
    
    /**
     * Properties.getProperty also searches the defaults chain, so a key from any loaded layer is
     * found, with the most specific layer winning.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        Object message = properties.getProperty(key);
        if (message != null) {
            return (String) message;
        }
        return "Warning: Missing message for " + key + " in: " + TracePage_LS.class.getName();
    }

    static final String FIND_TRIGGER_MENU_TITLE;
    static final String INVALID_NO_FREQUENCY;
    static final String INVALID_NO_VALUE;
    static final String INVALID_TIMESTAMP;
    static final String INVALID_TOO_MANY_PARAMS;
    static final String NO_TIMESTAMPS_MESSAGE;
    static final String NO_TIMESTAMPS_TITLE;
    static final String ON_OFF_POINTS;
    static final String PROPERTIES;
    static final String SEARCH_EMPTY_TIMESTAMP_ERROR;
    static final String SEARCH_MESSAGE;
    static final String SEARCH_POINTS;
    static final String SEARCH_TASK;
    static final String SEARCH_TITLE;
    static final String TIMESTAMP_NOT_FOUND_MESSAGE;
    static final String TIMESTAMP_SEARCH_PROGRESS_MESSAGE;
    static final String TIMESTAMP_SEARCH_TITLE;
    static final String TRACE;
    static final String TRACE_ENABLE_RANGES;
    static final String TRACE_NOT_ENABLED;
    static final String TRACE_REFRESH_TOOLTIP;
    static final String TRIGGER_NOT_FOUND_MESSAGE;
    static final String TRIGGER_NOT_FOUND_TITLE;
    static final String TRIGGER_POINTS;
    static final String TRIGGER_SEARCH_PROGRESS_MESSAGE;

 }
