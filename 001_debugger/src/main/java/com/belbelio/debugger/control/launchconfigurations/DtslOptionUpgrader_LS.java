/*
 * Loads this upgrader's localized messages once, when the class initializes, and holds them as
 * constants. The static block stacks properties files found next to the class, from generic to
 * most locale-specific. It then reads each constant through getLocalizedMessage.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

class DtslOptionUpgrader_LS {
    static final String BACKUP_FAILED;
    static final String BACKUP_MARKER;
    static final String CHANGING_DTSL_OPTIONS;
    static final String OPTIONS_READ_FAILED;
    static final String UPGRADE_FAILED;

    static {
        String locale = Locale.getDefault().toString();
        ArrayList<String> candidates = new ArrayList<String>(4);
        // For locale en_US the loop yields [_en.properties, _en_US.properties]: each pass inserts
        // at the front, then drops the last _ segment.
        while (true) {
            candidates.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int lastSeparator = locale.lastIndexOf('_');
            if (lastSeparator == -1) {
                break;
            }
            locale = locale.substring(0, lastSeparator);
        }
        candidates.add(0, ".properties");
        // Turns the class name into a resource path, so the files are looked up in this class's
        // package folder.
        String root = DtslOptionUpgrader_LS.class.getName()
                .replace('.', '/'); //$NON-NLS-1$ //$NON-NLS-2$
        ClassLoader loader = DtslOptionUpgrader_LS.class.getClassLoader();
        java.util.Properties props = null;
        for (Iterator iterator = candidates.iterator(); iterator.hasNext();) {
            String suffix = (String) iterator.next();
            String resourceName = root + suffix;
            // A null class loader falls back to the system loader; a resource that isn't found
            // gives null and is skipped.
            InputStream input = loader != null ? loader
                .getResourceAsStream(resourceName)
                : ClassLoader.getSystemResourceAsStream(resourceName);
            if (input != null) {
                try {
                    // Each file becomes a new layer whose defaults are the previous layer, so a
                    // more specific file overrides a generic one, and keys it lacks fall back.
                    props = new java.util.Properties(props);
                    props.load(input);
                } // end of try
                catch (IOException e) {
                    // The failure is reported, not thrown; keys read before it stay, and later
                    // files still load.
                    System.err
                        .println("Error: Unable to load resource bundle: "                    + resourceName); //$NON-NLS-1$
                } // end of catch
                finally {
                    try {
                        input.close();
                    } // end of try
                    catch (IOException e) {
                        // ignore
                    } // end of catch
                } // end of finally
            } // end of if (input != null)
        } // end of for (Iterator iterator = candidates.iterator(); iterator.hasNext(); )
        // If no file was found, an empty table sends every lookup to the warning text.
        if (props == null) {
            props = new java.util.Properties();
        } // end of if (props == null)
        BACKUP_FAILED         = getLocalizedMessage("BACKUP_FAILED"         , props);
        BACKUP_MARKER         = getLocalizedMessage("BACKUP_MARKER"         , props);
        CHANGING_DTSL_OPTIONS = getLocalizedMessage("CHANGING_DTSL_OPTIONS" , props);
        OPTIONS_READ_FAILED   = getLocalizedMessage("OPTIONS_READ_FAILED"   , props);
        UPGRADE_FAILED        = getLocalizedMessage("UPGRADE_FAILED"        , props);
    } // end of static

    // --------------------------------------------------------------------
    // Method     : getLocalizedMessage
    // --------------------------------------------------------------------
    /**
     * Returns message <code>key</code> from the specified list of
     * Properties.
     */
    private static final String getLocalizedMessage(String key, java.util.Properties properties) {
        // A missing key returns a warning that names the key and this class, so no constant is
        // ever null.
        return properties.getProperty(key,
                                      "Warning: Missing message for " + key + " in: " //$NON-NLS-1$ //$NON-NLS-2$
                                      + DtslOptionUpgrader_LS.class.getName());
    } // end of getLocalizedMessage


} // end of class DtslOptionUpgrader_LS
