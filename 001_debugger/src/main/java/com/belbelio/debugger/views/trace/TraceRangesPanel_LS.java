/*
 * Loads the localized strings for the trace ranges panel once, in a static initializer, from
 * properties resources that sit beside this class on the classpath. It builds a list of file-name
 * suffixes from the default locale, ordered from most general to most specific. Each file that
 * exists is loaded and chained onto the previous one as its defaults, so more specific files
 * override general ones. Each constant is then looked up by key, and a warning text is returned
 * for any key that is missing.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class TraceRangesPanel_LS
{
    //////////////////////////////////////////////////////////////////////////
    //                          Message Definitions                         //

    static final String DELETE;
    static final String DELETE_TRACE_RANGES_TOOLTIP;
    static final String END;
    static final String NEW;
    static final String NEW_TRACE_RANGE_TOOLTIP;
    static final String PROPERTIES;
    static final String REVERT;
    static final String SAVE;
    static final String START;
    static final String STATUS;
    static final String TRACE_RANGES_TABLE_TOOLTIP;
    static final String TRACE_RANGE_END_EXPRESSION_TOOLTIP;
    static final String TRACE_RANGE_REVERT_BUTTON_TOOLTIP;
    static final String TRACE_RANGE_SAVE_BUTTON_TOOLTIP;
    static final String TRACE_RANGE_START_EXPRESSION_TOOLTIP;
    static final String TRACE_RANGE_STATUS_TOOLTIP;
    static final String UNSAVED_MODIFICATIONS;

    /**
     * Initialize the used resource bundle.
     */
    static
    {
        // The class name as a resource path (dots become slashes); each suffix from entries is
        // appended to it.
        String root = TraceRangesPanel_LS.class.getName().replace('.', '/');
        StringBuilder filename = new StringBuilder();
        String locale = Locale.getDefault().toString();
        // Each pass inserts at index 0, so the list ends up least specific first. With default
        // locale en_US it becomes [_en.properties, _en_US.properties], and after the base entry is
        // prepended: [.properties, _en.properties, _en_US.properties].
        ArrayList<String> entries = new ArrayList<String>(4);
        do
        {
            filename.setLength(0);
            filename.append('_');
            filename.append(locale);
            filename.append(".properties");
            entries.add(0, filename.toString());
            // One trailing segment is dropped per pass, so en_US_POSIX yields three locale
            // entries; a locale with no underscore yields one.
            int p = locale.lastIndexOf('_');
            // stop when no separator is left
            if (p == -1)
                break;
            locale = locale.substring(0, p);
        } while (true);

        // The base file goes first so that it becomes the deepest layer of defaults.
        entries.add(0, ".properties");

        InputStream input = null;
        Properties properties = null;
        // getClassLoader returns null for classes from the bootstrap loader, in which case the
        // system loader is used below.
        ClassLoader loader = TraceRangesPanel_LS.class.getClassLoader();

        for (Iterator<String> entry = entries.iterator(); entry.hasNext();)
        {
            filename.setLength(0);
            filename.append(root);
            filename.append(entry.next());
            filename.trimToSize();
            // The locale variable is reused to hold the full resource path, which the error
            // message below also prints.
            locale = filename.toString();

            if (loader != null)
                input = loader.getResourceAsStream(locale);
            else
                input = ClassLoader.getSystemResourceAsStream(locale);

            // Files that don't exist are skipped without a message, and the chain built so far is
            // kept.
            if (input == null)
                continue;

            try
            {
                // The previous layer becomes this layer's defaults, so getProperty falls back from
                // the specific file to the general ones. If load fails partway, the new layer
                // keeps whatever it read before the failure.
                properties = new Properties(properties);
                properties.load(input);
            }
            catch (IOException e1)
            {
                System.err.println("Error: Unable to load resource bundle: " + locale);
            }
            finally
            {
                try
                {
                    // The stream is closed whether or not load succeeded; a close failure is
                    // ignored.
                    input.close();
                }
                catch (IOException e2)
                {
                    // Ignore
                }
            }
        }

        // When no file was found, an empty set makes every lookup below return the warning text.
        if (properties == null)
            properties = new Properties();

        // As static finals, each constant must be assigned exactly once in this block, after the
        // whole chain is built.
        DELETE = getLocalizedMessage("DELETE", properties);
        DELETE_TRACE_RANGES_TOOLTIP = getLocalizedMessage("DELETE_TRACE_RANGES_TOOLTIP", properties);
        END = getLocalizedMessage("END", properties);
        NEW = getLocalizedMessage("NEW", properties);
        NEW_TRACE_RANGE_TOOLTIP = getLocalizedMessage("NEW_TRACE_RANGE_TOOLTIP", properties);
        PROPERTIES = getLocalizedMessage("PROPERTIES", properties);
        REVERT = getLocalizedMessage("REVERT", properties);
        SAVE = getLocalizedMessage("SAVE", properties);
        START = getLocalizedMessage("START", properties);
        STATUS = getLocalizedMessage("STATUS", properties);
        TRACE_RANGES_TABLE_TOOLTIP = getLocalizedMessage("TRACE_RANGES_TABLE_TOOLTIP", properties);
        TRACE_RANGE_END_EXPRESSION_TOOLTIP = getLocalizedMessage("TRACE_RANGE_END_EXPRESSION_TOOLTIP", properties);
        TRACE_RANGE_REVERT_BUTTON_TOOLTIP = getLocalizedMessage("TRACE_RANGE_REVERT_BUTTON_TOOLTIP", properties);
        TRACE_RANGE_SAVE_BUTTON_TOOLTIP = getLocalizedMessage("TRACE_RANGE_SAVE_BUTTON_TOOLTIP", properties);
        TRACE_RANGE_START_EXPRESSION_TOOLTIP = getLocalizedMessage("TRACE_RANGE_START_EXPRESSION_TOOLTIP", properties);
        TRACE_RANGE_STATUS_TOOLTIP = getLocalizedMessage("TRACE_RANGE_STATUS_TOOLTIP", properties);
        UNSAVED_MODIFICATIONS = getLocalizedMessage("UNSAVED_MODIFICATIONS", properties);
    }

    /**
     * Helper method to look up a message in a resource bundle.
     * <p>
     * If the key is not found a simple message detailing this is returned.
     * </p>
     * @param key The message key.
     * @param properties The resource bundle.
     * @return The message associated with the key, or a warning naming the missing key.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // getProperty searches the whole chain of defaults before it falls back to the warning
        // text.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRangesPanel_LS.class.getName());
    }
}
