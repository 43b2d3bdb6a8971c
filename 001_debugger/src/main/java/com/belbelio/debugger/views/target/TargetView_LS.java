/*
 * Resolves the target view's localized name and default message once, in a static initializer,
 * from properties files named after this class. Files are tried from the base name up to the full
 * default locale. Each file found becomes the new set, with the earlier set as its defaults, so
 * the most specific definition of a key wins. A key missing everywhere yields a warning text
 * naming it.
 */
package com.belbelio.debugger.views.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TargetView_LS
{

    static final String DEFAULT_MSG;
    static final String NAME;
    
    private static final String getLocalizedMessage(String name, Properties properties)
    {
        return properties.getProperty(
            name,
            new StringBuilder("Warning: Missing message for ") //$NON-NLS-1$
                
                .append(name)
                .append(" in: ") //$NON-NLS-1$
                .append(TargetView_LS.class.getName())
                .toString()
        );
    }
    
    static
    {
        String bundleName = TargetView_LS.class.getName();
        String locale = Locale.getDefault().toString();
        // The list is filled front-first, so once complete it holds the base file first and the
        // full locale file last.
        ArrayList<String> suffixList = new ArrayList<String>(4);
        
        while (true)
        {
            suffixList.add(0, "_" + locale + ".properties");  //$NON-NLS-1$//$NON-NLS-2$

            // For ja_JP, one trim leaves ja; the next lastIndexOf returns -1, which completes the
            // list and ends the loop.
            int locationSeparator = locale.lastIndexOf('_');
            
            if (locationSeparator == -1)
            {
                suffixList.add(0, ".properties"); //$NON-NLS-1$

                String resourceName = bundleName.replace('.', '/');
                ClassLoader loader = TargetView_LS.class.getClassLoader();
                Properties properties = null;
                
                for (String key : suffixList)
                {
                    String name = resourceName + key;
                    InputStream stream = loader != null
                        ? loader.getResourceAsStream(name)
                        : ClassLoader.getSystemResourceAsStream(name);
                    
                    if (stream != null)
                    {
                        try
                        {
                            properties = new Properties(properties);
                            properties.load(stream);
                        }
                        catch (IOException exception)
                        {
                            // A read error is only reported; the half-loaded set remains and keeps
                            // its chained defaults.
                            System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                        }
                        finally
                        {
                            try
                            {
                                // Closing errors are ignored, since the properties were already
                                // read or the load already reported its failure.
                                stream.close();
                            }
                            catch (IOException ignored_ioe)
                            {
                            }
                        }
                    }
                }
                
                if (properties == null)
                    properties = new Properties();

                DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", properties); //$NON-NLS-1$
                NAME = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
                break;
            }
            
            locale = locale.substring(0, locationSeparator);
        }
    }
}
