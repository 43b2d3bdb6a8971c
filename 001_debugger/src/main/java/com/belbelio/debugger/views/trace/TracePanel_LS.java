/*
 * Supplies this package's localized strings for keys such as ADDRESS_TITLE or TOOLTIP as static
 * fields filled once in a static initializer. The default locale is turned into a list of
 * properties resource names beside the class. The files that exist are loaded into a chain in
 * which each more specific file overrides the less specific ones, and each key is copied into its
 * field. Fields are never null: a key missing from every file yields a warning message instead.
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
class TracePanel_LS {
    
    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> bundles = new ArrayList<String>(4);
        // For a locale with no country, such as "de", the loop runs once and gives .properties
        // then _de.properties.
        while (true) {
 
            // The list capacity of 4 fits a language, country and variant plus the base file;
            // longer locale strings simply grow the list.
            bundles.add(0, "_" + locale + ".properties");
            // Strip off the last element and try again
            int ix = locale.lastIndexOf('_');
            if (ix == -1) {
                bundles.add(0, ".properties");
                break;
            }
            locale = locale.substring(0, ix);
        }
        String baseName = TracePanel_LS.class.getName().replace('.', '/');
        ClassLoader loader = TracePanel_LS.class.getClassLoader();
        // Stays null until the first resource is found, so the first Properties created has no
        // defaults.
        Properties localizedMessages = null;
        // Build an inheritance hierarchy of properties files for language localization
        for (String bundle : bundles) {
            String resource = baseName + bundle;
            InputStream input = null;
            if (loader != null) {
                input = loader.getResourceAsStream(resource);
            } else {
                input = ClassLoader.getSystemResourceAsStream(resource);
            }
            if (input != null) {
                try {
                    // Wrapping the previous layer means lookups consult this file first and fall
                    // back to less specific files, e.g. a key only in the base file is still found
                    // under an en_US locale.
                    localizedMessages = new Properties(localizedMessages);
                    localizedMessages.load(input);
                } catch (IOException execption) {
                    // A read error is only reported on standard error; the remaining candidates
                    // are still tried.
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            } 
        }
        // Without this empty fallback, the lookups below would dereference null.
        if (localizedMessages == null) {
            // No bundle was found; fall back to empty messages
            localizedMessages = new Properties();
        }
        
        // Keys match the field names exactly, so renaming a field means renaming its key in every
        // properties file.
        ADDRESS_TITLE = getLocalizedMessage("ADDRESS_TITLE", localizedMessages);
        BRANCH_TITLE = getLocalizedMessage("BRANCH_TITLE", localizedMessages);
        BREAKPOINT_TITLE = getLocalizedMessage("BREAKPOINT_TITLE", localizedMessages);
        CLEAR_TIMESTAMP_ORIGIN = getLocalizedMessage("CLEAR_TIMESTAMP_ORIGIN", localizedMessages);
        CUMULATIVE_CYCLES_TITLE = getLocalizedMessage("CUMULATIVE_CYCLES_TITLE", localizedMessages);
        CYCLES_TITLE = getLocalizedMessage("CYCLES_TITLE", localizedMessages);
        DETAIL_TITLE = getLocalizedMessage("DETAIL_TITLE", localizedMessages);
        FUNCTION_TITLE = getLocalizedMessage("FUNCTION_TITLE", localizedMessages);
        INDEX_TITLE = getLocalizedMessage("INDEX_TITLE", localizedMessages);
        INFO_TITLE = getLocalizedMessage("INFO_TITLE", localizedMessages);
        INSTRUCTION_SET_TITLE = getLocalizedMessage("INSTRUCTION_SET_TITLE", localizedMessages);
        OPCODE_TITLE = getLocalizedMessage("OPCODE_TITLE", localizedMessages);
        RESET_COLUMNS = getLocalizedMessage("RESET_COLUMNS", localizedMessages);
        SET_TIMESTAMP_ORIGIN = getLocalizedMessage("SET_TIMESTAMP_ORIGIN", localizedMessages);
        SHOW_ALL_COLUMNS = getLocalizedMessage("SHOW_ALL_COLUMNS", localizedMessages);
        SHOW_IN_DISASSEMBLY = getLocalizedMessage("SHOW_IN_DISASSEMBLY", localizedMessages);
        SYNC_TIMESTAMPS = getLocalizedMessage("SYNC_TIMESTAMPS", localizedMessages);
        TIMESTAMP_ESTIMATE_TITLE = getLocalizedMessage("TIMESTAMP_ESTIMATE_TITLE", localizedMessages);
        TIMESTAMP_LAST_TITLE = getLocalizedMessage("TIMESTAMP_LAST_TITLE", localizedMessages);
        TIMESTAMP_MENU = getLocalizedMessage("TIMESTAMP_MENU", localizedMessages);
        TIMESTAMP_SEARCH_PROGRESS = getLocalizedMessage("TIMESTAMP_SEARCH_PROGRESS", localizedMessages);
        TIMESTAMP_SECONDS_ESTIMATE_TITLE = getLocalizedMessage("TIMESTAMP_SECONDS_ESTIMATE_TITLE", localizedMessages);
        TIMESTAMP_SECONDS_LAST_TITLE = getLocalizedMessage("TIMESTAMP_SECONDS_LAST_TITLE", localizedMessages);
        TOOLTIP = getLocalizedMessage("TOOLTIP", localizedMessages);
    }
    
    /**
     * getProperty already returns a String, so the cast only narrows the Object variable; the
     * fallback text names the key and this class to show where the message is missing.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        Object message = properties.getProperty(key);
        if (message != null) {
            return (String) message;
        }
        return "Warning: Missing message for " + key + " in: " + TracePanel_LS.class.getName();
    }

    static final String ADDRESS_TITLE;
    static final String BRANCH_TITLE;
    static final String BREAKPOINT_TITLE;
    static final String CLEAR_TIMESTAMP_ORIGIN;
    static final String CUMULATIVE_CYCLES_TITLE;
    static final String CYCLES_TITLE;
    static final String DETAIL_TITLE;
    static final String FUNCTION_TITLE;
    static final String INDEX_TITLE;
    static final String INFO_TITLE;
    static final String INSTRUCTION_SET_TITLE;
    static final String OPCODE_TITLE;
    static final String RESET_COLUMNS;
    static final String SET_TIMESTAMP_ORIGIN;
    static final String SHOW_ALL_COLUMNS;
    static final String SHOW_IN_DISASSEMBLY;
    static final String SYNC_TIMESTAMPS;
    static final String TIMESTAMP_ESTIMATE_TITLE;
    static final String TIMESTAMP_LAST_TITLE;
    static final String TIMESTAMP_MENU;
    static final String TIMESTAMP_SEARCH_PROGRESS;
    static final String TIMESTAMP_SECONDS_ESTIMATE_TITLE;
    static final String TIMESTAMP_SECONDS_LAST_TITLE;
    static final String TOOLTIP;
}
