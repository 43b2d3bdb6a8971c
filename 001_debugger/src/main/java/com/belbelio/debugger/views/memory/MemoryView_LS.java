/*
 * Provides the memory view's default message and name, read once at class initialization from
 * properties resources that sit beside this class. The static block builds a list of locale
 * suffixes from general to specific and loads each resource it finds on top of the ones before it.
 * It then looks up both keys through getLocalizedMessage.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings("all")
class MemoryView_LS
{
    /**
     * Both constants are non-null once initialization ends; a missing key gives a warning string
     * instead.
     */
    static final String DEFAULT_MSG;
    static final String NAME;

    static
    {
        // Initialise variables
        Locale  locale                     = Locale.getDefault();
        // For de_CH this string is "de_CH", and each loop pass cuts off the part after the last
        // underscore.
        String  language                   = locale.toString();
        String  extension                  = ".properties"; //$NON-NLS-1$
        ClassLoader loader = MemoryView_LS.class.getClassLoader();
        Properties  properties = null;

        // Allocate a list to describe the language name search order
        List<String> languages = new ArrayList<String>(4);

        // Inserting at index 0 reverses the order of discovery: de_CH yields ["_de.properties",
        // "_de_CH.properties"], with the bare extension added in front afterwards.
        while (true)
        {
            languages.add(0,
                          new StringBuilder(                     ).append(          //$NON-NLS-1$
                              '_'                                ).append(language  // $NON-NLS-1$
                          ).append(extension                     ).toString());

            // Strip off the last part of the language
            int index = language.lastIndexOf('_');

            // No underscore left means the language-only suffix was just added.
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
        String prefix = MemoryView_LS.class.getName().replace('.', '/');

        // For each language in the search order
        Iterator<String> iterator = languages.iterator();

        // Each suffix is appended to the slash-separated class name, giving resource paths such as
        // com/belbelio/debugger/views/memory/MemoryView_LS_de.properties.
        while ( iterator.hasNext() )
        {
            String els = iterator.next();
            String name = new StringBuilder(                    ).append( //$NON-NLS-1$
                prefix                         ).append(els       ).toString();
            // The system class loader is used when the class has no loader of its own; a null
            // stream means the resource does not exist.
            InputStream inputStream = loader != null ? loader.getResourceAsStream(name) :
                ClassLoader.getSystemResourceAsStream(name);

            if ( inputStream != null )
            {
                try
                {
                    // Wrapping the previous set as defaults lets the specific files override only
                    // the keys they define.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException e)
                {
                    // The error is reported and loading goes on with the next suffix.
                    System.err.println(new StringBuilder(                    //$NON-NLS-1$
				           "Error: Unable to load resource bundle: "          //$NON-NLS-1$
				           ).append(
                                            // $NON-NLS-1$
                                            name).toString());
                }
                finally
                {
                    try
                    {
                        // The stream is closed in every case, including after a failed load.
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
            // No resource was found, so lookups go to an empty set and return the warning text.
            properties = new Properties();
        }
        // end if

        DEFAULT_MSG          = getLocalizedMessage("DEFAULT_MSG", properties); //$NON-NLS-1$
        NAME                 = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // The default is built for every call but returned only when the key is absent from every
        // layer.
        return properties.getProperty(key,
                                      new StringBuilder( //$NON-NLS-1$
                                          "Warning: Missing message for " //$NON-NLS-1$
                                          ).append(
                                              key          //$NON-NLS-1$
                                          ).append(
                                 " in: " //$NON-NLS-1$
                                 ).append(
                                    MemoryView_LS.class.getName()).toString()
                                   );
    }
}
