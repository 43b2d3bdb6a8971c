/*
 * Builds the text strings for the raw trace export dialog from properties resources named after
 * this class. It tries the base file, then the language file, then the full locale file. Each file
 * that loads is chained over the previous one, so a more specific file overrides only the keys it
 * defines. All constants are filled once, when the class is first initialized, and are never null:
 * a key found in no file yields a warning text instead.
 */
package com.belbelio.debugger.views.trace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RawTraceExportDialog_LS {

    /**
     * Each constant holds the value of the key with the same name, assigned once in the static
     * block below.
     */
    static final String BASE_FILENAME;
    static final String BASE_FILENAME_TOOLTIP;
    static final String BROWSE;
    static final String CANNOT_WRITE;
    static final String CANT_WRITE_FOLDER;
    static final String DEFAULT_TRACE_FILE_NAME;
    static final String EXPORT_DIALOG_HEADER;
    static final String EXPORT_DIALOG_TITLE;
    static final String EXPORT_TITLE;
    static final String FILENAME;
    static final String FILENAME_TOOLTIP;
    static final String INCLUDE_TIMEDATE;
    static final String INCLUDE_TIMEDATE_TOOLTIP;
    static final String OUTPUT_FILE_ALREADY_EXISTS;
    static final String OUTPUT_FILE_BAD;
    static final String OUTPUT_FOLDER_DOES_NOT_EXIST;
    static final String OUTPUT_PATH_LABEL;
    static final String OUTPUT_PATH_TOOL_TIP;
    static final String REPORT_NAME;

    static {
        String filenames[], filename;
        String name = RawTraceExportDialog_LS.class.getName();
        String nl = Locale.getDefault().toString();

        Properties properties = null;
        // suffixes ordered from the base file to the most specific locale
        ArrayList<String> names = new ArrayList<String>(4);
        // Peels the locale string from the right, inserting each suffix at the front. For "en_US":
        // the first pass adds "_en_US.properties" and leaves "en"; the second adds
        // "_en.properties", finds no underscore and adds ".properties", giving [".properties",
        // "_en.properties", "_en_US.properties"].
        while (nl != null) {
            names.add(0, "_" + nl + ".properties");
            int index = nl.lastIndexOf('_');
            if (index != -1) {
                nl = nl.substring(0, index);
            } else {
                names.add(0, ".properties");
                nl = null;
            }
        }
        filenames = names.toArray(new String[names.size()]);

        // Resource paths use slashes, so the name becomes e.g.
        // "com/belbelio/debugger/views/trace/RawTraceExportDialog_LS" before a suffix is appended.
        name = name.replace('.', '/');
        ClassLoader loader = RawTraceExportDialog_LS.class.getClassLoader();
        for (int index = 0; index < filenames.length; index++) {
            filename = name + filenames[index];
            // A null class loader means the bootstrap loader, so the lookup falls back to the
            // system class loader's resource search.
            InputStream stream = (loader != null) ? loader.getResourceAsStream(filename) : ClassLoader.getSystemResourceAsStream(filename);
            // if we can not load it note that and continue to the next item.
            if (stream != null){
                try{
                    // The new Properties takes the previously loaded set as its defaults before
                    // loading. Lookups then check the most specific file first and fall back
                    // toward the base file. A file whose load fails still leaves this partly
                    // filled layer in the chain.
                    properties = new Properties(properties);
                    properties.load(stream);
                }
                catch(java.io.IOException e){
                    System.err.println("Error: Unable to load resource bundle: "+filename);
                }finally {
                    try{
                        stream.close();
                    }catch(java.io.IOException e) {/* Ignore */}
                }
            }
        }
        // Reached when no file was found at all; an empty set makes every lookup below return the
        // warning text.
        if (properties==null) {
            properties = new Properties();
        }

        // Each lookup is independent, so the order of these assignments does not matter.
        BASE_FILENAME = getLocalizedMessage("BASE_FILENAME",properties); //$NON-NLS-1$
        BASE_FILENAME_TOOLTIP = getLocalizedMessage("BASE_FILENAME_TOOLTIP",properties); //$NON-NLS-1$
        BROWSE = getLocalizedMessage("BROWSE",properties); //$NON-NLS-1$
        CANNOT_WRITE = getLocalizedMessage("CANNOT_WRITE",properties); //$NON-NLS-1$
        CANT_WRITE_FOLDER = getLocalizedMessage("CANT_WRITE_FOLDER",properties); //$NON-NLS-1$
        DEFAULT_TRACE_FILE_NAME = getLocalizedMessage("DEFAULT_TRACE_FILE_NAME",properties); //$NON-NLS-1$
        EXPORT_DIALOG_HEADER = getLocalizedMessage("EXPORT_DIALOG_HEADER",properties); //$NON-NLS-1$
        EXPORT_DIALOG_TITLE = getLocalizedMessage("EXPORT_DIALOG_TITLE",properties); //$NON-NLS-1$
        EXPORT_TITLE = getLocalizedMessage("EXPORT_TITLE",properties); //$NON-NLS-1$
        FILENAME = getLocalizedMessage("FILENAME",properties); //$NON-NLS-1$
        FILENAME_TOOLTIP = getLocalizedMessage("FILENAME_TOOLTIP",properties); //$NON-NLS-1$
        INCLUDE_TIMEDATE = getLocalizedMessage("INCLUDE_TIMEDATE",properties); //$NON-NLS-1$
        INCLUDE_TIMEDATE_TOOLTIP = getLocalizedMessage("INCLUDE_TIMEDATE_TOOLTIP",properties); //$NON-NLS-1$
        OUTPUT_FILE_ALREADY_EXISTS = getLocalizedMessage("OUTPUT_FILE_ALREADY_EXISTS",properties); //$NON-NLS-1$
        OUTPUT_FILE_BAD = getLocalizedMessage("OUTPUT_FILE_BAD",properties); //$NON-NLS-1$
        OUTPUT_FOLDER_DOES_NOT_EXIST = getLocalizedMessage("OUTPUT_FOLDER_DOES_NOT_EXIST",properties); //$NON-NLS-1$
        OUTPUT_PATH_LABEL = getLocalizedMessage("OUTPUT_PATH_LABEL",properties); //$NON-NLS-1$
        OUTPUT_PATH_TOOL_TIP = getLocalizedMessage("OUTPUT_PATH_TOOL_TIP",properties); //$NON-NLS-1$
        REPORT_NAME = getLocalizedMessage("REPORT_NAME",properties); //$NON-NLS-1$
    }


    // private helpers

    private static final String getLocalizedMessage(String key, Properties properties) {
        // getLocalizedMessage - fetches the property value from the
        // properties object (previously loaded from the resource file) and if
        // it is missing returns a warning naming the key and its class.
        String value = properties.getProperty(key, "Warning: Missing message for "+key+" in: "+RawTraceExportDialog_LS.class.getName());
        // getProperty searches the whole defaults chain before it falls back to the warning text,
        // so a key defined only in the base file is still found under a more specific locale.
        return value;
    }

}
