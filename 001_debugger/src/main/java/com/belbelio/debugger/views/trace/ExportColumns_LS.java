/*
 * Supplies the localized headings for the two export columns whose titles do not come from the
 * trace panel's messages. They are loaded once, at class initialization, from properties files
 * named after this class and the default locale.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ExportColumns_LS
{
    static final String RECORD_TYPE_TITLE;
    static final String OPCODE_WITH_PREFIX_TITLE;
    
    /**
     * Falls back to a warning text naming the key and this class when no loaded file defines the
     * key.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExportColumns_LS.class.getName());
    }

    /**
     * Returns the enum constant name, the same form createList writes, not the localized heading.
     */
    final static String toString(final ExportColumns column) {
        return column.name();
    }
    
    static {
        final String locale = Locale.getDefault().toString();
        final ArrayList<String> fileNames = new ArrayList<String>(4);
        String localeString = locale;
        // Most specific locale last, so its properties override the more general ones
        do {
            fileNames.add(0, "_" + localeString + ".properties");
            final int index = localeString.lastIndexOf(95);
            if (index == -1) {
                break;
            }
            localeString = localeString.substring(0, index);
        } while (true);
        fileNames.add(0, ".properties");
        final String resourceName = ExportColumns_LS.class.getName().replace('.', '/');
        final ClassLoader loader = ExportColumns_LS.class.getClassLoader();
        Properties toReturn = null;
        for (final String fileName : fileNames) {
            final String resource = resourceName + fileName;
            InputStream is;
            // Without a class loader, the system class loader is searched instead.
            if (loader != null) {
                is = loader.getResourceAsStream(resource);
            }
            else {
                is = ClassLoader.getSystemResourceAsStream(resource);
            }
            if (is != null) {
                try {
                    // Each file found becomes a new layer whose defaults are the earlier layers,
                    // so a key in a later, more specific file hides the same key from earlier
                    // files while missing keys fall through.
                    toReturn = new Properties(toReturn);
                    toReturn.load(is);
                }
                catch (IOException e2) {
                    System.err.println("Error: Unable to load resource bundle: " + resource);
                }
                finally {
                    try {
                        is.close();
                    }
                    catch (IOException ex) {}
                }
            }
        }
        if (toReturn == null) {
            toReturn = new Properties();
        }
        OPCODE_WITH_PREFIX_TITLE = getLocalizedMessage("OPCODE_WITH_PREFIX_TITLE", toReturn);
        RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", toReturn);
    }
}
