/*
 * Resolves seven user-facing strings for AbstractTargetController at class initialization from
 * locale-specific properties resources beside this class. Resources load from most general to most
 * specific, and each new Properties takes the previous one as its defaults, so specific
 * translations win. The controller uses these strings as progress sub-task labels and as
 * LaunchException text when the install location is unknown. They also supply the pattern and
 * arguments of its TargetControllerException messages.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Initialized with localized strings.
 */
class AbstractTargetController_LS
{
    /**
     * Used as a MessageFormat pattern, with GDB_ENABLER_DESC as argument 0 and the failure reason
     * or UNKOWN_ERROR as argument 1. If the key is missing, the warning fallback has no
     * placeholders, so both arguments drop out of the message.
     */
    static final String FAILED_TO_EXECUTE;
    static final String GDB_ENABLER_DESC;
    static final String PREPARING_TARGET;
    static final String RUNNING_TARGET_SETUP_SCRIPT;
    static final String UNABLE_FIND_DS5_INSTALL;
    static final String UNABLE_FIND_DS5_INSTALL_DETAILS;
    static final String UNKOWN_ERROR;

    /*
     * Bootstrap NLS loader. Must not reference any other class.
     */
    static 
    {
        // get default locale
        String strDefaultLocale = Locale.getDefault().toString();
        // build list of resource files to load, most general first
        ArrayList<String> resourceFiles = new ArrayList<String>(4);
        // Each pass peels off one _segment. A locale such as fr_CA yields _fr_CA.properties and
        // then _fr.properties, each inserted at index 0, so the most specific name ends up last.
        while (true)
        {
            resourceFiles.add(0, "_" + strDefaultLocale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int lastSeparator = strDefaultLocale.lastIndexOf('_');
            if (lastSeparator == -1)
            {
                break;
            }
            strDefaultLocale = strDefaultLocale.substring(0, lastSeparator);
        }
        resourceFiles.add(0, ".properties"); //$NON-NLS-1$
        String strResourceFolder = AbstractTargetController_LS.class.getName().replace('.','/');  //$NON-NLS-1$
        ClassLoader classLoader = AbstractTargetController_LS.class.getClassLoader();
        
        // load translations from files
        Properties properties = null;
        for (String resourceFile : resourceFiles)
        {
            String strResourceFile = strResourceFolder + resourceFile;
            // open/load
            InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(strResourceFile)
                                                          : ClassLoader.getSystemResourceAsStream(strResourceFile);
            // A resource that does not exist is skipped silently; only existing resources add a
            // layer to the chain.
            if(inputStream != null)
            {
                try
                {
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch(IOException exception)
                {
                    // A read error is reported but does not stop initialization. The new layer
                    // keeps whatever keys were read, and lookups still fall through to the earlier
                    // layers.
                    System.err.println("Error: Unable to load resource bundle: "+strResourceFile); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch(IOException exception)
                    {
                        // do nothing
                    }
                }
            }
        }
        // init static variables
        if(properties == null)
        {
            // With no resource found, every field below gets its warning text rather than null.
            properties = new Properties();
        }
        FAILED_TO_EXECUTE = getLocalizedMessage("FAILED_TO_EXECUTE", properties); //$NON-NLS-1$
        GDB_ENABLER_DESC  = getLocalizedMessage("GDB_ENABLER_DESC", properties); //$NON-NLS-1$
        PREPARING_TARGET = getLocalizedMessage("PREPARING_TARGET", properties); //$NON-NLS-1$
        RUNNING_TARGET_SETUP_SCRIPT = getLocalizedMessage("RUNNING_TARGET_SETUP_SCRIPT", properties); //$NON-NLS-1$
        UNABLE_FIND_DS5_INSTALL = getLocalizedMessage("UNABLE_FIND_DS5_INSTALL", properties); //$NON-NLS-1$
        UNABLE_FIND_DS5_INSTALL_DETAILS = getLocalizedMessage("UNABLE_FIND_DS5_INSTALL_DETAILS", properties); //$NON-NLS-1$
        UNKOWN_ERROR = getLocalizedMessage("UNKOWN_ERROR", properties); //$NON-NLS-1$
    }
    /**
     * Get a message from properties with validation.
     */
    private static final String getLocalizedMessage(String strKey, Properties properties)
    {
        return properties.getProperty(strKey, "Warning: Missing message for "+strKey+" in: "+AbstractTargetController_LS.class.getName());  //$NON-NLS-1$//$NON-NLS-2$
    }
}
