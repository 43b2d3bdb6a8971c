/*
 * Loads, once when the class is initialized, the three messages RSEGDBTargetController reports
 * when its configuration lacks an RSE connection, an upload directory or a local program.
 * Properties files beside the class are chained from the base file to the most specific locale
 * file, and a missing key yields a warning text that names it.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RSEGDBTargetController_LS {
    static final String NO_LOCAL_PROGRAM;
    static final String NO_UPLOAD_DIR;
    static final String RSE_CONFIGURATION_MISSING;
    
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RSEGDBTargetController_LS.class.getName());
    }
    
    static {
        // Load the localized message properties
        String language = Locale.getDefault().toString();
        // For locale "fr_FR" the list becomes ".properties", "_fr.properties",
        // "_fr_FR.properties", and the files are loaded in that order.
        ArrayList<String> fileVariants = new ArrayList<String>(4);
        while(true) {
            fileVariants.add(0, "_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int underbar = language.lastIndexOf('_');
            if (underbar == -1) {
                break;
            }
            language = language.substring(0, underbar);
        }
        fileVariants.add(0, ".properties"); //$NON-NLS-1$
        String packageName = RSEGDBTargetController_LS.class.getName().replace('.', '/');
        ClassLoader loader = RSEGDBTargetController_LS.class.getClassLoader();
        Properties result = null;
        for (String fileVariant : fileVariants) {
            String name = packageName + fileVariant;
            InputStream stream = loader != null ? loader.getResourceAsStream(name)
                                                : ClassLoader.getSystemResourceAsStream(name);
            if (stream != null) {
                try {
                    // Each file wraps the previous Properties as its defaults, so on lookup the
                    // last and most specific file wins.
                    result = new Properties(result);
                    result.load(stream);
                } catch (IOException e) {
                    System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                } finally {
                    try {
                        stream.close();
                    } catch(IOException e) {
                    }
                }
            }
        }
        // If no file is found, all three constants hold the missing-message warning.
        if (result == null) {
            result = new Properties();
        }
        NO_LOCAL_PROGRAM = getLocalizedMessage("NO_LOCAL_PROGRAM", result);
        NO_UPLOAD_DIR = getLocalizedMessage("NO_UPLOAD_DIR", result);
        RSE_CONFIGURATION_MISSING = getLocalizedMessage("RSE_CONFIGURATION_MISSING", result);
    }
}
