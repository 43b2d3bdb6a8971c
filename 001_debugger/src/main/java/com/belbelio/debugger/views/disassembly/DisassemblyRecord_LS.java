/*
 * Resolves the four tool tip state strings used by DisassemblyRecord once, at class
 * initialisation, from properties files beside this class on the class path. Files for the default
 * locale are chained from most general to most specific, so specific entries override general
 * ones. A key found in no file becomes a warning text naming the key.
 */
package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class DisassemblyRecord_LS {
    static final String INLINE_FUNCTION;
    static final String LINK_REGISTER;
    static final String PROGRAM_COUNTER;
    static final String SELECTED_ADDRESS;

    static {
        Locale locale = Locale.getDefault();
        ArrayList<String> fileNames = new ArrayList<String>(4);
        String stringLocale = locale.toString();
        // most specific locale variant last, so it overrides the more general ones
        while (true) {
            // For locale en_US the list ends as ".properties", "_en.properties",
            // "_en_US.properties", in that order.
            fileNames.add(0, '_' + stringLocale + ".properties");
            int pos = stringLocale.lastIndexOf('_');
            if (pos == -1) {
                fileNames.add(0, ".properties");
                break;
            }
            stringLocale = stringLocale.substring(0, pos);
        }
        // Turns the dotted class name into a resource path, to which each suffix is appended.
        String resourceBundle = DisassemblyRecord_LS.class.getName().replace('.', '/');
        ClassLoader classLoader = DisassemblyRecord_LS.class.getClassLoader();
        Properties properties = null;
        for (Iterator<String> i = fileNames.iterator(); i.hasNext();) {
            String fileName = resourceBundle + i.next();
            InputStream stream = (classLoader != null)
                ? classLoader.getResourceAsStream(fileName)
                : ClassLoader.getSystemResourceAsStream(fileName);
            if (stream != null) {
                try {
                    // Each loaded file takes the previous Properties as its defaults, so lookups
                    // fall back from the specific file to the general ones.
                    properties = new Properties(properties);
                    properties.load(stream);
                } catch (IOException e) {
                    // A read failure is only reported; the chain built so far is kept.
                    System.err.println("Error: Unable to load resource bundle: " + fileName);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ignore) {}
                }
            }
        }
        // With no file found, lookups still work but return only the warning defaults.
        if (properties == null) {
            properties = new Properties();
        }
        INLINE_FUNCTION = getLocalizedMessage("INLINE_FUNCTION", properties); //$NON-NLS-1$
        LINK_REGISTER = getLocalizedMessage("LINK_REGISTER", properties); //$NON-NLS-1$
        PROGRAM_COUNTER = getLocalizedMessage("PROGRAM_COUNTER", properties); //$NON-NLS-1$
        SELECTED_ADDRESS = getLocalizedMessage("SELECTED_ADDRESS", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(final String message, final Properties properties) {
        return properties.getProperty(message, "Warning: Missing message for " + message + " in: " + DisassemblyRecord_LS.class.getName());
    }
}
