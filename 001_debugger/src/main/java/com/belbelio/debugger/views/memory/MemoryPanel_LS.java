package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Contains the text used in the MemoryPanel
 */
@SuppressWarnings("all")
class MemoryPanel_LS
{
    static final String ADDRESS;
    static final String MSG;
    static final String MSG_ERROR;
    static final String MSG_WRAP;
    static final String UNABLE_TO_SAVE_STATE;

    // Static initialisation to load properties file
    static
    {
        // Initialise variables
        Locale locale     = Locale.getDefault();
        // toString() gives the underscore-separated form, such as en_US, that the loop below
        // splits on.
        String language   = locale.toString();
        String extension  = ".properties"; //$NON-NLS-1$
        ClassLoader loader = MemoryPanel_LS.class.getClassLoader();
        Properties  properties = null;

        // Allocate a list to describe the language name search order
        List<String> languages = new ArrayList<String>(4);

        // Each pass puts a shorter suffix in front. For en_US the final order is ".properties",
        // "_en.properties", "_en_US.properties", from least to most specific.
        while ( true )
        {
            languages.add(
		0,
		new StringBuilder(                     ).append(           //$NON-NLS-1$
			'_'                                ).append( language  // $NON-NLS-1$
			).append( extension                     ).toString()
	);

            // Strip off the last part of the language
            int index = language.lastIndexOf('_');

            if ( index == -1 )
            {
                break;
            }
            // end if

            language = language.substring(0, index);
        }
        // end while

        languages.add(0, extension);

        // Construct the class name prefix
        String prefix = MemoryPanel_LS.class.getName().replace('.', '/');

        // For each language in the search order
        Iterator<String> iterator = languages.iterator();

        while ( iterator.hasNext() )
        {
            String name = new StringBuilder(
	        prefix).append( iterator.next() //$NON-NLS-1$
            ).toString();
            // The resource name is the class name as a slash path plus the suffix. Without a class
            // loader the system loader is searched instead.
            InputStream inputStream = ( loader != null ) ? loader.getResourceAsStream(name) :
                ClassLoader.getSystemResourceAsStream(name);

            if ( inputStream != null )
            {
                try
                {
                    // Chains the new file on top of those loaded before it, so the more specific
                    // locale overrides them and anything it lacks falls through.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException e)
                {
                    // The error is only printed. The layer created above stays in the chain, so
                    // earlier files still answer lookups.
                    System.err.println(
			new StringBuilder(                    //$NON-NLS-1$
				"Error: Unable to load resource bundle: " //$NON-NLS-1$
			).append( name ).toString()
		);
                }
                finally
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        // Nothing that can sensibly be done
                    }
                }
            }
            // end if
        }
        // end while

        if ( properties == null )
        {
            // No properties file exists, so every string becomes its warning text.
            properties = new Properties();
        }
        // end if

        ADDRESS                   = getLocalizedMessage("ADDRESS", properties); //$NON-NLS-1$
        MSG                       = getLocalizedMessage("MSG", properties); //$NON-NLS-1$
        MSG_ERROR                 = getLocalizedMessage("MSG_ERROR", properties); //$NON-NLS-1$
        MSG_WRAP                  = getLocalizedMessage("MSG_WRAP", properties); //$NON-NLS-1$
        UNABLE_TO_SAVE_STATE      = getLocalizedMessage("UNABLE_TO_SAVE_STATE", properties); //$NON-NLS-1$
    }

    /**
     * Returns a localized message for a given key from a Properties file.
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The default keeps the result non-null and makes a missing key visible in the UI.
        return properties.getProperty(key,
				      new StringBuilder( //$NON-NLS-1$
                                          "Warning: Missing message for " //$NON-NLS-1$
                                          ).append(
                                              key          //$NON-NLS-1$
                                          ).append(
                                 " in: " //$NON-NLS-1$
                                 ).append(
                                     MemoryPanel_LS.class.getName()).toString()
                             );
    }
}
