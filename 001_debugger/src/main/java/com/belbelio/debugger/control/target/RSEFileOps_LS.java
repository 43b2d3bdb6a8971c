/*
 * Loads the message strings that RSEFileOps reports, once, when the class is initialized, from
 * properties resources beside the class. It chains the loaded files so that more specific locale
 * files override the base file, then resolves each constant from that chain. Any key missing from
 * every file gets a warning text that names it.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RSEFileOps_LS {
    static final String PERMISSION_DENIED;
    static final String CREATE_DIR_FAILED;
    static final String EXISTING_NONDIR;
    static final String UPLOAD_FILE_FAILED;
    static final String RSE_UNKNOWN_CONNECTION;
    static final String REMOTE_ACCESS_FAILED;
    static final String FILE_CANNOT_BE_SAVED;
    static final String MAKE_EXEC_FAILED;
    static final String DOES_NOT_EXIST;
    static final String UNLINK_FILE_FAILED;
    static final String IS_NOT_A_FILE;
    
    /**
     * Falls back to a warning naming the key and this class instead of returning null, so every
     * constant holds printable text.
     */
    private static final String getLocalizedMessage(String key, Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RSEFileOps_LS.class.getName());
    }
    
    static {
        // Load the localized message properties
        String language = Locale.getDefault().toString();
        // Suffixes are produced from most to least specific, and each is inserted at the front, so
        // the list ends up general first. For locale "de_CH" it becomes ".properties",
        // "_de.properties", "_de_CH.properties".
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
        // The resource base is the class name written as a path, for example
        // com/belbelio/debugger/control/target/RSEFileOps_LS, so the files sit next to the class.
        String packageName = RSEFileOps_LS.class.getName().replace('.', '/');
        ClassLoader loader = RSEFileOps_LS.class.getClassLoader();
        Properties result = null;
        for (String fileVariant : fileVariants) {
            String name = packageName + fileVariant;
            InputStream stream = loader != null ? loader.getResourceAsStream(name)
                                                : ClassLoader.getSystemResourceAsStream(name);
            if (stream != null) {
                try {
                    // Each file found becomes a new Properties that uses the previous one as its
                    // defaults. Lookups therefore try the most specific file first and fall back
                    // toward the base file, and absent variants are simply skipped.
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
        // When no resource is found at all, an empty set makes every constant the missing-message
        // warning.
        if (result == null) {
            result = new Properties();
        }
        PERMISSION_DENIED = getLocalizedMessage("PERMISSION_DENIED", result);
        CREATE_DIR_FAILED = getLocalizedMessage("CREATE_DIR_FAILED", result);
        EXISTING_NONDIR = getLocalizedMessage("EXISTING_NONDIR", result);
        UPLOAD_FILE_FAILED = getLocalizedMessage("UPLOAD_FILE_FAILED", result);
        RSE_UNKNOWN_CONNECTION = getLocalizedMessage("RSE_UNKNOWN_CONNECTION", result);
        REMOTE_ACCESS_FAILED = getLocalizedMessage("REMOTE_ACCESS_FAILED", result);
        FILE_CANNOT_BE_SAVED = getLocalizedMessage("FILE_CANNOT_BE_SAVED", result);
        MAKE_EXEC_FAILED = getLocalizedMessage("MAKE_EXEC_FAILED", result);
        DOES_NOT_EXIST = getLocalizedMessage("DOES_NOT_EXIST", result);
        UNLINK_FILE_FAILED = getLocalizedMessage("UNLINK_FILE_FAILED", result);
        IS_NOT_A_FILE = getLocalizedMessage("IS_NOT_A_FILE", result);
    }
}
