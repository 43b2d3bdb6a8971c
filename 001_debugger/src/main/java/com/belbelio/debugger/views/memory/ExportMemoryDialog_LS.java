/*
 * Loads the export-memory dialog's text once, when the class is initialized, into static string
 * constants. The static block builds a list of properties resource names from the default locale.
 * It reads each one found on the class path into a chain of Properties objects, where each newer,
 * more specific file takes the older ones as defaults. It then resolves every constant through
 * getLocalizedMessage. A key missing from every file yields a warning string naming the key and
 * bundle instead of null, so callers always get text.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ExportMemoryDialog_LS {
    /**
     * Fully qualified class name; it serves both as the resource base path, with dots turned into
     * slashes, and as the bundle name in missing-key warnings.
     */
    private static final String BUNDLE_NAME = ExportMemoryDialog_LS.class.getName();

    /**
     * Each constant below is final and is assigned exactly once, at the end of the static block,
     * from the key of the same name.
     */
    static final String ADDRESS_TITLE;

    static final String BROWSE_FILESYSTEM_TITLE;

    static final String BROWSE_WORKSPACE_TITLE;

    static final String DIFFERENT_ADDRESS_SPACE_ERROR;

    static final String DO_NOT_SHOW_OVERWRITE_AGAIN;

    static final String END_LABEL;

    static final String END_TOOLTIP;

    static final String EXISTING_FILE_WARNING;

    static final String EXPORT_FILE_EMPTY_WARNING;

    static final String EXPORT_FILE_FOUND_WARNING;

    static final String EXPORT_FILE_IS_DIRECTORY_WARNING;

    static final String EXPORT_FILE_TOOLTIP;

    static final String EXPORT_TYPE_TITLE;

    static final String FILENAME_LABEL;

    static final String FILESYSTEM;

    static final String FILESYSTEM_TOOLTIP;

    static final String INVALID_ADDRESS_VALUE_ERROR;

    static final String INVALID_RANGE_VALUE_ERROR;

    static final String INVALID_VALUES_WARNING;

    static final String RANGE_LABEL;

    static final String RANGE_TOOLTIP;

    static final String START_LABEL;

    static final String START_TOOLTIP;

    static final String TITLE;

    static final String TITLE_MESSAGE;

    static final String WORKSPACE;

    static final String WORKSPACE_TOOLTIP;

    /**
     * Looks the key up through the whole defaults chain. If no loaded file defines it, the result
     * is the warning text, which ends with this class's full name.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BUNDLE_NAME); //$NON-NLS-2$
    }

    static {

        final String suffix = ".properties";

        Properties props = null;
        final List<String> variants = new ArrayList<>(4);
        // For a default locale printing as en_US, the loop below yields [_en.properties,
        // _en_US.properties]. It cuts the name at its last underscore each time until none is
        // left.
        String locale = Locale.getDefault().toString();

        // Most general variant first, so more specific ones override it
        for (;;) {
            variants.add(0, '_' + locale + suffix);
            final int i = locale.lastIndexOf('_');

            if (i == -1) {
                break;
            }

            locale = locale.substring(0, i);
        }

        // The bare suffix, the file with no locale, goes in front as the most general fallback,
        // giving [.properties, _en.properties, _en_US.properties] for en_US.
        variants.add(0, suffix);

        final String packageName = BUNDLE_NAME.replace('.', '/');
        final ClassLoader loader = ExportMemoryDialog_LS.class.getClassLoader();

        for (final String cn : variants) {
            final String propsName = packageName + cn;
            InputStream propsStream = null;

            // A null loader means the bootstrap loader, so the system class loader is asked
            // instead.
            if (loader != null) {
                propsStream = loader.getResourceAsStream(propsName);
            } else {
                propsStream = ClassLoader.getSystemResourceAsStream(propsName);
            }

            if (propsStream != null) {
                try {
                    // Wrapping the previous object as defaults before loading makes this file's
                    // entries win while still falling back to those loaded earlier. Variants that
                    // are not found are skipped and leave the chain unchanged.
                    props = new Properties(props);
                    props.load(propsStream);
                } catch (final IOException e) {
                    // A failed read is only reported, not thrown, so class initialization still
                    // completes and the remaining variants are still tried.
                    System.err.println("Error: Unable to load resource bundle: " + propsName);
                } finally {
                    try {
                        propsStream.close();
                    } catch (final IOException e) {
                    }
                }
            }
        }

        // When no variant was found, an empty object makes every constant fall back to its warning
        // text.
        if (props == null) {
            props = new Properties();
        }

        ADDRESS_TITLE = getLocalizedMessage("ADDRESS_TITLE", props); //$NON-NLS-1$
        BROWSE_FILESYSTEM_TITLE = getLocalizedMessage("BROWSE_FILESYSTEM_TITLE", props); //$NON-NLS-1$
        BROWSE_WORKSPACE_TITLE = getLocalizedMessage("BROWSE_WORKSPACE_TITLE", props); //$NON-NLS-1$
        DIFFERENT_ADDRESS_SPACE_ERROR = getLocalizedMessage("DIFFERENT_ADDRESS_SPACE_ERROR", props); //$NON-NLS-1$
        DO_NOT_SHOW_OVERWRITE_AGAIN = getLocalizedMessage("DO_NOT_SHOW_OVERWRITE_AGAIN", props); //$NON-NLS-1$
        END_LABEL = getLocalizedMessage("END_LABEL", props); //$NON-NLS-1$
        END_TOOLTIP = getLocalizedMessage("END_TOOLTIP", props); //$NON-NLS-1$
        EXISTING_FILE_WARNING = getLocalizedMessage("EXISTING_FILE_WARNING", props); //$NON-NLS-1$
        EXPORT_FILE_EMPTY_WARNING = getLocalizedMessage("EXPORT_FILE_EMPTY_WARNING", props); //$NON-NLS-1$
        EXPORT_FILE_FOUND_WARNING = getLocalizedMessage("EXPORT_FILE_FOUND_WARNING", props); //$NON-NLS-1$
        EXPORT_FILE_IS_DIRECTORY_WARNING = getLocalizedMessage("EXPORT_FILE_IS_DIRECTORY_WARNING", props); //$NON-NLS-1$
        EXPORT_FILE_TOOLTIP = getLocalizedMessage("EXPORT_FILE_TOOLTIP", props); //$NON-NLS-1$
        EXPORT_TYPE_TITLE = getLocalizedMessage("EXPORT_TYPE_TITLE", props); //$NON-NLS-1$
        FILENAME_LABEL = getLocalizedMessage("FILENAME_LABEL", props); //$NON-NLS-1$
        FILESYSTEM = getLocalizedMessage("FILESYSTEM", props); //$NON-NLS-1$
        FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP", props); //$NON-NLS-1$
        INVALID_ADDRESS_VALUE_ERROR = getLocalizedMessage("INVALID_ADDRESS_VALUE_ERROR", props); //$NON-NLS-1$
        INVALID_RANGE_VALUE_ERROR = getLocalizedMessage("INVALID_RANGE_VALUE_ERROR", props); //$NON-NLS-1$
        INVALID_VALUES_WARNING = getLocalizedMessage("INVALID_VALUES_WARNING", props); //$NON-NLS-1$
        RANGE_LABEL = getLocalizedMessage("RANGE_LABEL", props); //$NON-NLS-1$
        RANGE_TOOLTIP = getLocalizedMessage("RANGE_TOOLTIP", props); //$NON-NLS-1$
        START_LABEL = getLocalizedMessage("START_LABEL", props); //$NON-NLS-1$
        START_TOOLTIP = getLocalizedMessage("START_TOOLTIP", props); //$NON-NLS-1$
        TITLE = getLocalizedMessage("TITLE", props); //$NON-NLS-1$
        TITLE_MESSAGE = getLocalizedMessage("TITLE_MESSAGE", props); //$NON-NLS-1$
        WORKSPACE = getLocalizedMessage("WORKSPACE", props); //$NON-NLS-1$
        WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP", props); //$NON-NLS-1$
    }
}
