/*
 * Holds every localized string the trace export dialog shows, such as labels, tooltips, task names
 * and validation messages, as package-visible constants filled once when the class is initialized.
 * The static block turns the default locale into a list of candidate properties files, from most
 * general to most specific. It loads whichever of them exist from the class path into a chain of
 * Properties objects, then reads each key under the same name as its constant. A key found in no
 * file yields a warning string instead, so none of the constants is ever null.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ExportDialog_LS
{
    static final String BAD_FILENAME;
    static final String BASE_FILENAME;
    static final String BASE_FILENAME_TOOLTIP;
    static final String BROWSE;
    static final String CREATE_PATH;
    static final String DEFAULT_TRACE_FILE_NAME;
    static final String DELETE_FAILED;
    static final String END;
    static final String END_TOOL_TIP;
    static final String ERROR;
    static final String EXPORT_DIALOG_HEADER;
    static final String EXPORT_DIALOG_TITLE;
    static final String EXPORT_SUBTASK;
    static final String EXPORT_TASK;
    static final String EXPORT_TITLE;
    static final String FILENAME;
    static final String FILENAME_TOOLTIP;
    static final String FILE_DOES_NOT_EXIST;
    static final String FILE_EXTENSION_IS_CSV_BUT_FORMAT_DOES_NOT_MATCH;
    static final String INCLUDE_COLUMN_HEADERS_CHECKBOX_TITLE;
    static final String INCLUDE_CORE;
    static final String INCLUDE_CORE_TOOLTIP;
    static final String INCLUDE_TIMEDATE;
    static final String INCLUDE_TIMEDATE_TOOLTIP;
    static final String OUTPUT_FORMAT;
    static final String OUTPUT_FORMAT_TOOL_TIP;
    static final String OUTPUT_PATH_LABEL;
    static final String OUTPUT_PATH_TOOL_TIP;
    static final String OVERWRITE;
    static final String OVERWRITE_WARNING;
    static final String PATH_DOES_NOT_EXIST;
    static final String RECORD_FILTER_GROUP_TITLE;
    static final String REPORT_FORMAT_GROUP_TITLE;
    static final String REPORT_NAME;
    static final String SELECT_COLUMNS_TO_OUTPUT;
    static final String SELECT_SOURCE_FOR_TRACE_REPORT;
    static final String START;
    static final String START_MUST_BE_LESS_THAN_END;
    static final String START_TOOL_TIP;
    static final String THE_TRACE_VIEW_CONTAINS_X_INSTRUCTIONS;
    static final String TRACE_BUFFER_INFO_FORMAT;
    static final String UNABLE_TO_CREATE_FILE;
    static final String USE_TRACE_BUFFER_AS_REPORT_SOURCE;
    static final String USE_TRACE_WINDOW_AS_REPORT_SOURCE;
    static final String YOU_MUST_SPECIFY_AT_LEAST_ONE_COLUMN_TO_EXPORT;
    
    /**
     * getProperty walks the defaults chain built below, so the value comes from the most specific
     * file defining the key; the second argument is returned only when no file does.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExportDialog_LS.class.getName());
    }
    
    static {
        // Locale.toString joins language, country and variant with underscores, for example en_US,
        // and the loop below cuts that into shorter and shorter prefixes.
        final String locale = Locale.getDefault().toString();
        final ArrayList<String> fileNames = new ArrayList<String>(4);
        String localeString = locale;
        // Most specific locale last, so its properties override the more general ones
        do {
            // Inserting at index 0 reverses the order. For en_US, the first pass adds
            // _en_US.properties, the second puts _en.properties before it, and the loop stops
            // because en has no underscore.
            fileNames.add(0, "_" + localeString + ".properties");
            final int index = localeString.lastIndexOf(95);
            if (index == -1) {
                break;
            }
            localeString = localeString.substring(0, index);
        } while (true);
        // The base file, with no locale suffix, goes first so that it is loaded first and
        // overridden by every locale file. For en_US the final order is .properties,
        // _en.properties, _en_US.properties.
        fileNames.add(0, ".properties");
        // Resources are looked up beside the class, for example
        // com/belbelio/debugger/views/trace/ExportDialog_LS_en.properties.
        final String resourceName = ExportDialog_LS.class.getName().replace('.', '/');
        final ClassLoader loader = ExportDialog_LS.class.getClassLoader();
        Properties toReturn = null;
        for (final String fileName : fileNames) {
            final String resource = resourceName + fileName;
            InputStream is;
            if (loader != null) {
                is = loader.getResourceAsStream(resource);
            }
            else {
                is = ClassLoader.getSystemResourceAsStream(resource);
            }
            // Candidates that do not exist are skipped, and any of them may be missing.
            if (is != null) {
                try {
                    // The previous result becomes the defaults of a fresh Properties before this
                    // file is read into it, which is how later files take precedence.
                    toReturn = new Properties(toReturn);
                    toReturn.load(is);
                }
                catch (IOException e2) {
                    // A read error is reported on standard error; the new layer stays in the chain
                    // and loading continues with the next file.
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                }
                finally {
                    // The stream is closed whether or not loading succeeded, and a failure while
                    // closing is ignored.
                    try {
                        is.close();
                    }
                    catch (IOException ex) {}
                }
            }
        }
        // When no file was found at all, an empty Properties is used, so every lookup below
        // returns its warning text.
        if (toReturn == null) {
            toReturn = new Properties();
        }
        // Each final field must be assigned exactly once in this block. Adding a message means
        // declaring a field, assigning it here with the matching key, and adding that key to the
        // properties files.
        BAD_FILENAME = getLocalizedMessage("BAD_FILENAME", toReturn);
        BASE_FILENAME = getLocalizedMessage("BASE_FILENAME", toReturn);
        BASE_FILENAME_TOOLTIP = getLocalizedMessage("BASE_FILENAME_TOOLTIP", toReturn);
        BROWSE = getLocalizedMessage("BROWSE", toReturn);
        CREATE_PATH = getLocalizedMessage("CREATE_PATH", toReturn);
        DEFAULT_TRACE_FILE_NAME = getLocalizedMessage("DEFAULT_TRACE_FILE_NAME", toReturn);
        DELETE_FAILED = getLocalizedMessage("DELETE_FAILED", toReturn);
        END = getLocalizedMessage("END", toReturn);
        END_TOOL_TIP = getLocalizedMessage("END_TOOL_TIP", toReturn);
        ERROR = getLocalizedMessage("ERROR", toReturn);
        EXPORT_DIALOG_HEADER = getLocalizedMessage("EXPORT_DIALOG_HEADER", toReturn);
        EXPORT_DIALOG_TITLE = getLocalizedMessage("EXPORT_DIALOG_TITLE", toReturn);
        EXPORT_SUBTASK = getLocalizedMessage("EXPORT_SUBTASK", toReturn);
        EXPORT_TASK = getLocalizedMessage("EXPORT_TASK", toReturn);
        EXPORT_TITLE = getLocalizedMessage("EXPORT_TITLE", toReturn);
        FILENAME = getLocalizedMessage("FILENAME", toReturn);
        FILENAME_TOOLTIP = getLocalizedMessage("FILENAME_TOOLTIP", toReturn);
        FILE_DOES_NOT_EXIST = getLocalizedMessage("FILE_DOES_NOT_EXIST", toReturn);
        FILE_EXTENSION_IS_CSV_BUT_FORMAT_DOES_NOT_MATCH = getLocalizedMessage("FILE_EXTENSION_IS_CSV_BUT_FORMAT_DOES_NOT_MATCH", toReturn);
        INCLUDE_COLUMN_HEADERS_CHECKBOX_TITLE = getLocalizedMessage("INCLUDE_COLUMN_HEADERS_CHECKBOX_TITLE", toReturn);
        INCLUDE_CORE = getLocalizedMessage("INCLUDE_CORE", toReturn);
        INCLUDE_CORE_TOOLTIP = getLocalizedMessage("INCLUDE_CORE_TOOLTIP", toReturn);
        INCLUDE_TIMEDATE = getLocalizedMessage("INCLUDE_TIMEDATE", toReturn);
        INCLUDE_TIMEDATE_TOOLTIP = getLocalizedMessage("INCLUDE_TIMEDATE_TOOLTIP", toReturn);
        OUTPUT_FORMAT = getLocalizedMessage("OUTPUT_FORMAT", toReturn);
        OUTPUT_FORMAT_TOOL_TIP = getLocalizedMessage("OUTPUT_FORMAT_TOOL_TIP", toReturn);
        OUTPUT_PATH_LABEL = getLocalizedMessage("OUTPUT_PATH_LABEL", toReturn);
        OUTPUT_PATH_TOOL_TIP = getLocalizedMessage("OUTPUT_PATH_TOOL_TIP", toReturn);
        OVERWRITE = getLocalizedMessage("OVERWRITE", toReturn);
        OVERWRITE_WARNING = getLocalizedMessage("OVERWRITE_WARNING", toReturn);
        PATH_DOES_NOT_EXIST = getLocalizedMessage("PATH_DOES_NOT_EXIST", toReturn);
        RECORD_FILTER_GROUP_TITLE = getLocalizedMessage("RECORD_FILTER_GROUP_TITLE", toReturn);
        REPORT_FORMAT_GROUP_TITLE = getLocalizedMessage("REPORT_FORMAT_GROUP_TITLE", toReturn);
        REPORT_NAME = getLocalizedMessage("REPORT_NAME", toReturn);
        SELECT_COLUMNS_TO_OUTPUT = getLocalizedMessage("SELECT_COLUMNS_TO_OUTPUT", toReturn);
        SELECT_SOURCE_FOR_TRACE_REPORT = getLocalizedMessage("SELECT_SOURCE_FOR_TRACE_REPORT", toReturn);
        START = getLocalizedMessage("START", toReturn);
        START_MUST_BE_LESS_THAN_END = getLocalizedMessage("START_MUST_BE_LESS_THAN_END", toReturn);
        START_TOOL_TIP = getLocalizedMessage("START_TOOL_TIP", toReturn);
        THE_TRACE_VIEW_CONTAINS_X_INSTRUCTIONS = getLocalizedMessage("THE_TRACE_VIEW_CONTAINS_X_INSTRUCTIONS", toReturn);
        TRACE_BUFFER_INFO_FORMAT = getLocalizedMessage("TRACE_BUFFER_INFO_FORMAT", toReturn);
        UNABLE_TO_CREATE_FILE = getLocalizedMessage("UNABLE_TO_CREATE_FILE", toReturn);
        USE_TRACE_BUFFER_AS_REPORT_SOURCE = getLocalizedMessage("USE_TRACE_BUFFER_AS_REPORT_SOURCE", toReturn);
        USE_TRACE_WINDOW_AS_REPORT_SOURCE = getLocalizedMessage("USE_TRACE_WINDOW_AS_REPORT_SOURCE", toReturn);
        YOU_MUST_SPECIFY_AT_LEAST_ONE_COLUMN_TO_EXPORT = getLocalizedMessage("YOU_MUST_SPECIFY_AT_LEAST_ONE_COLUMN_TO_EXPORT", toReturn);
    }
}
