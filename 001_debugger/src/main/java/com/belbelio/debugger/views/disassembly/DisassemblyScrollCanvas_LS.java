/*
 * Loads the six menu and error strings of the disassembly canvas once per class initialisation,
 * from locale-specific properties files stored beside this class. Candidate suffixes come from the
 * default locale and are loaded from general to specific. Each file is stacked as the defaults of
 * the next, so the most specific file wins for each key. Keys missing everywhere yield a warning
 * message that names the key.
 */
package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class DisassemblyScrollCanvas_LS {
    static final String NO_REGISTERS;
    static final String REGISTER_VIEW_ERROR;
    static final String RUN_TO_DISASSEMBLY_LINE;
    static final String SET_PROGRAM_COUNTER;
    static final String SHOW_IN_FUNCTION_VIEW;
    static final String SHOW_IN_REGISTER_VIEW;

    static {
        Locale locale = Locale.getDefault();
        ArrayList<String> fileNames = new ArrayList<String>(4);
        String stringLocale = locale.toString();
        // most specific locale variant last, so it overrides the more general ones
        while (true) {
            // Inserting at the front while cutting the locale back at each underscore reverses the
            // order; for fr_CA the list becomes ".properties", "_fr.properties",
            // "_fr_CA.properties".
            fileNames.add(0, '_' + stringLocale + ".properties");
            int pos = stringLocale.lastIndexOf('_');
            if (pos == -1) {
                fileNames.add(0, ".properties");
                break;
            }
            stringLocale = stringLocale.substring(0, pos);
        }
        String resourceBundle = DisassemblyScrollCanvas_LS.class.getName().replace('.', '/');
        ClassLoader classLoader = DisassemblyScrollCanvas_LS.class.getClassLoader();
        Properties properties = null;
        for (Iterator<String> i = fileNames.iterator(); i.hasNext();) {
            String fileName = resourceBundle + i.next();
            // A class without a class loader looks the file up through the system class loader.
            InputStream stream = (classLoader != null)
                ? classLoader.getResourceAsStream(fileName)
                : ClassLoader.getSystemResourceAsStream(fileName);
            if (stream != null) {
                try {
                    // Wrapping the previous set as defaults means a key absent from this file is
                    // still found in a more general one.
                    properties = new Properties(properties);
                    properties.load(stream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + fileName);
                } finally {
                    // The stream is closed whether loading succeeded or failed; a failure to close
                    // is ignored.
                    try {
                        stream.close();
                    } catch (IOException ignore) {}
                }
            }
        }
        if (properties == null) {
            properties = new Properties();
        }
        NO_REGISTERS = getLocalizedMessage("NO_REGISTERS", properties); //$NON-NLS-1$
        REGISTER_VIEW_ERROR = getLocalizedMessage("REGISTER_VIEW_ERROR", properties); //$NON-NLS-1$
        RUN_TO_DISASSEMBLY_LINE = getLocalizedMessage("RUN_TO_DISASSEMBLY_LINE", properties); //$NON-NLS-1$
        SET_PROGRAM_COUNTER = getLocalizedMessage("SET_PROGRAM_COUNTER", properties); //$NON-NLS-1$
        SHOW_IN_FUNCTION_VIEW = getLocalizedMessage("SHOW_IN_FUNCTION_VIEW", properties); //$NON-NLS-1$
        SHOW_IN_REGISTER_VIEW = getLocalizedMessage("SHOW_IN_REGISTER_VIEW", properties); //$NON-NLS-1$
    }

    /**
     * Falls back to a warning text, so a missing key shows a visible message instead of null.
     */
    private static final String getLocalizedMessage(final String message, final Properties properties) {
        return properties.getProperty(message, "Warning: Missing message for " + message + " in: " + DisassemblyScrollCanvas_LS.class.getName());
    }
}
