/*
 * Supplies the code coverage view's strings, resolved once when the class initializes. It looks
 * for properties resources named after the class, from the generic file to the full locale, and
 * layers each found file over the previous ones. Each constant then holds its localized text, or a
 * warning text when no file defines its key.
 */
package com.belbelio.debugger.views.codeCoverage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized strings for the code coverage view, loaded once when the class initializes.
 */
class CodeCoverageView_LS
{
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A missing key yields a warning text naming the key and this class, never null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + CodeCoverageView_LS.class.getName());
    }
    
    static
    {
        // Locale.toString gives forms such as "fr" or "fr_CA", which the loop below splits at each
        // "_".
        String locale = Locale.getDefault().toString();
        List<String> candidates = new ArrayList<String>(4);
        
        // Builds the candidate names from most general to most specific. For locale "en_GB" the
        // list is ".properties", "_en.properties", "_en_GB.properties".
        do
        {
            candidates.add(0, "_" + locale + ".properties");
            
            int sep = locale.lastIndexOf('_');
            
            if (sep == -1)
            {
                candidates.add(0, ".properties");
                break;
            }
    
            locale = locale.substring(0, sep);
        } while (true);
        
        // Package dots become slashes, so the files sit beside the class on the class path with
        // the candidate suffix appended.
        String baseName = CodeCoverageView_LS.class.getName().replace('.', '/');
        
        ClassLoader loader = CodeCoverageView_LS.class.getClassLoader();
        Properties  bundle = null;
        
        for (String candidate : candidates)
        {
            String    resourceName = baseName + candidate;
            InputStream resource;
            
            // A null class loader means the class came from the bootstrap loader, so the system
            // class loader is asked instead.
            if (loader != null)
            {
                resource = loader.getResourceAsStream(resourceName);
            }
            else
            {
                resource = ClassLoader.getSystemResourceAsStream(resourceName);
            }
            
            if (resource != null)
            {
                try
                {
                    // Each file found wraps the previous set as its defaults. Specific entries
                    // override general ones, and missing keys fall back.
                    bundle = new Properties(bundle);
                    bundle.load(resource);
                }
                catch (IOException caught)
                {
                    // A failed load is reported but not fatal; the remaining candidates are still
                    // tried.
                    System.err.println("Error: Unable to load resource bundle: " + resourceName);
                }
                finally
                {
                    try
                    {
                        // The stream is closed whether or not loading succeeded, and a failure to
                        // close is ignored.
                        resource.close();
                    }
                    catch (IOException ignore) {}
                }
            }
        }
    
        // With no resource found, every lookup returns the warning text.
        if (bundle == null)
        {
            bundle = new Properties();
        }
    
        // Each constant is assigned exactly once here, as a static final field requires.
        DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", bundle);
        NAME = getLocalizedMessage("NAME", bundle);
        FUNCTION = getLocalizedMessage("FUNCTION", bundle);
        EXECUTED = getLocalizedMessage("EXECUTED", bundle);
        EXECUTIONS = getLocalizedMessage("EXECUTIONS", bundle);
        FAILED = getLocalizedMessage("FAILED", bundle);
        CANCELED = getLocalizedMessage("CANCELED", bundle);
        NO_TRACE = getLocalizedMessage("NO_TRACE", bundle);
        REFRESH_TOOLTIP = getLocalizedMessage("REFRESH_TOOLTIP", bundle);
    }

    /**
     * Declared after the static block; assigning them there by simple name is allowed before the
     * declaration, though reading them there that way would not compile.
     */
    static final String DEFAULT_MSG;
    static final String NAME;
    static final String FUNCTION;
    static final String EXECUTED;
    static final String EXECUTIONS;
    static final String FAILED;
    static final String CANCELED;
    static final String NO_TRACE;
    static final String REFRESH_TOOLTIP;
}
