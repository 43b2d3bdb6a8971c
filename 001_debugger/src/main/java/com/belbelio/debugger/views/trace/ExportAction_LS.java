/*
 * Loads the localized label for the trace-report export once, when the class is first initialized.
 * The static block turns the default locale into a list of properties file names and loads each
 * one found on the class path into a chain of Properties objects, so that more specific files win.
 * It then reads the single key into a constant.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ExportAction_LS
{
    static final String EXPORT_TRACE_REPORT;
    
    /**
     * getProperty searches the whole defaults chain. When no loaded file has the key, it returns a
     * warning naming the key and this class, so the constant is never null.
     */
    private static final String getLocalizedMessage(final String key, final Properties properties) {
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExportAction_LS.class.getName());
    }
    
    static {
        final String locale = Locale.getDefault().toString();
        final ArrayList<String> fileNames = new ArrayList<String>(4);
        String localeString = locale;
        // Most specific locale last, so its properties override the more general ones
        do {
            fileNames.add(0, "_" + localeString + ".properties");
            // 95 is the character code of the underscore, so each pass removes the last locale
            // segment: en_US becomes en, and en ends the loop.
            final int index = localeString.lastIndexOf(95);
            if (index == -1) {
                break;
            }
            localeString = localeString.substring(0, index);
        } while (true);
        fileNames.add(0, ".properties");
        final String resourceName = ExportAction_LS.class.getName().replace('.', '/');
        final ClassLoader loader = ExportAction_LS.class.getClassLoader();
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
            if (is != null) {
                try {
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
        // With no file found, the empty Properties makes the constant below hold the warning text.
        if (toReturn == null) {
            toReturn = new Properties();
        }
        EXPORT_TRACE_REPORT = getLocalizedMessage("EXPORT_TRACE_REPORT", toReturn);
    }
}
