/*
 * Loads the localized text for CHANGING_LAUNCH_CFG_VERSION once, at class initialization, from
 * properties resources found beside this class on its class loader. Each resource that exists
 * becomes a Properties layer that holds the previous layer as its defaults. A lookup therefore
 * tries the most specific locale first and falls back toward the base file. A key found in no file
 * yields a warning string naming the key and class instead of null.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Initialized with localized strings.
 */
class VersionUpgraderFactory_LS
{
    static final String CHANGING_LAUNCH_CFG_VERSION;

    /*
     * Bootstrap NLS loader. Must not reference any other class.
     */
    static 
    {
        // get default locale
        String strDefaultLocale = Locale.getDefault().toString();
        // build list of resource files to load, most general first
        ArrayList<String> resourceFiles = new ArrayList<String>(4);
        // For a default locale of en_US, the loop inserts _en_US.properties and then
        // _en.properties at the front, stopping once no underscore remains. Once .properties is
        // added, the list reads .properties, _en.properties, _en_US.properties.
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
        // This is a name prefix, not a directory: each suffix is appended directly, giving names
        // such as
        // com/belbelio/debugger/control/launchconfigurations/VersionUpgraderFactory_LS_en.properties.
        String strResourceFolder = VersionUpgraderFactory_LS.class.getName().replace('.','/');  //$NON-NLS-1$
        ClassLoader classLoader = VersionUpgraderFactory_LS.class.getClassLoader();
        
        // load translations from files
        Properties properties = null;
        for (String resourceFile : resourceFiles)
        {
            String strResourceFile = strResourceFolder + resourceFile;
            // open/load
            InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(strResourceFile)
                                                          : ClassLoader.getSystemResourceAsStream(strResourceFile);
            if(inputStream != null)
            {
                try
                {
                    // Wrapping the previous set as defaults lets later, more specific files
                    // override earlier ones. If a load fails partway, the keys read so far stay.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch(IOException exception)
                {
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
            // Reached only when no resource was found, so the lookup below returns its warning
            // fallback.
            properties = new Properties();
        }
        CHANGING_LAUNCH_CFG_VERSION = getLocalizedMessage("CHANGING_LAUNCH_CFG_VERSION", properties); //$NON-NLS-1$
    }
    /**
     * Get a message from properties with validation.
     */
    private static final String getLocalizedMessage(String strKey, Properties properties)
    {
        return properties.getProperty(strKey, "Warning: Missing message for "+strKey+" in: "+VersionUpgraderFactory_LS.class.getName());  //$NON-NLS-1$//$NON-NLS-2$
    }
}
