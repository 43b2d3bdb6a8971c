package com.belbelio.debugger.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/*
 * This class provides externalized strings to Java classes in this 
 * package and its sub-packages.
 * 
 * To add a new message, add a field declaration for the message and
 * ensure that you also add the message at the '.properties' file in 
 * your package.
 */
class SendToAction_LS
{  
    /**
     * Never returns null; a missing key yields a warning text that names the key and this class.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty( key, "Warning: Missing message for " + key + " in: " + SendToAction_LS.class.getName() ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Builds the list of properties files from least to most specific. With default locale de_DE
     * the order is .properties, _de.properties, _de_DE.properties.
     */
    static //Static constructor    
    {
        // Initialize the name of the resource so we can load up the properties.
        ArrayList<String> filenames = new ArrayList<String>(4);
        int index = -1;
        String shortLocale = Locale.getDefault().toString();
        String temp = null;
        while (true)
        {
            temp = "_" + shortLocale + ".properties"; //$NON-NLS-1$ //$NON-NLS-2$
            filenames.add(0, temp); // Prepend so that more specific variants are loaded later and override
            index = shortLocale.lastIndexOf('_');
            if (index == -1) break;
            shortLocale = shortLocale.substring(0, index);
        }
        temp = ".properties"; //$NON-NLS-1$
        filenames.add(0, temp); // The base file is loaded first and gives the defaults
        
        // Files are looked up beside this class under its name, for example
        // com/belbelio/debugger/source/SendToAction_LS_de.properties.
        String shortPackage = SendToAction_LS.class.getName().replace('.', '/');
        
        ClassLoader loader = SendToAction_LS.class.getClassLoader();
        Properties properties = null;
        for (String filename : filenames) 
        {
            InputStream inStream = null;
            String localizedResource = shortPackage + filename;
            if (loader != null) 
            {
                inStream = loader.getResourceAsStream(localizedResource);
            } else 
            {
                inStream = ClassLoader.getSystemResourceAsStream(localizedResource);
            }
            if (inStream != null) 
            {
                try 
                {
                    // Each loaded file wraps the previous one as defaults, so keys in later, more
                    // specific files override earlier ones.
                    properties = new Properties(properties); // Chain the default values
                    properties.load(inStream);
                } catch (IOException e) 
                {
                    // A file that fails to load is reported and skipped, and loading continues
                    // with the remaining files.
                    System.err.println(
                            new StringBuilder("Error: Unable to load resource bundle: "). //$NON-NLS-1$ 
                            append(localizedResource).toString());
                } finally 
                {
                    try 
                    {
                        inStream.close();
                    } catch (IOException e) 
                    {
                        // we are not too worried here.
                    }
                }
            }
        }

        
        // Initialise our globals
        if (properties == null) 
        {
            // When no file was found, both messages become the missing-message warning text.
            properties = new Properties();
        }
        
        EXISTING_EXPRESSIONS_VIEW = getLocalizedMessage("EXISTING_EXPRESSIONS_VIEW", properties); //$NON-NLS-1$
        NEW_EXPRESSIONS_VIEW = getLocalizedMessage("NEW_EXPRESSIONS_VIEW", properties); //$NON-NLS-1$
    }

    // Global fields.  MUST match contents of the .properties file.  
    static final String EXISTING_EXPRESSIONS_VIEW;
    static final String NEW_EXPRESSIONS_VIEW;
}
