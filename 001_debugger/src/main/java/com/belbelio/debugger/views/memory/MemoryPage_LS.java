/*
 * Loads the localized strings for the memory page once, when the class is first initialized, from
 * properties resources named after the class path plus a locale suffix. The static block turns the
 * default locale into a search list, reads every matching resource it finds and stacks each one
 * over the previous one, so more specific files win. It then fills the three constants through
 * getLocalizedMessage. The fields are final and set only here, so a locale change after
 * initialization is not picked up.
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
class MemoryPage_LS
{
    /**
     * Each constant ends up non-null: a key missing from every resource gets the warning text
     * built by getLocalizedMessage.
     */
    static final String CLEAR_HISTORY_ACTION;
    static final String REFRESH_TOOLTIP;
    static final String SEARCH_TITLE;

    static
    {
        // Initialise variables
        Locale  locale                     = Locale.getDefault();
        // For a locale such as en_US this is "en_US"; the loop below removes one
        // underscore-separated part per pass.
        String  language                   = locale.toString();
        String  extension                  = ".properties"; //$NON-NLS-1$
        ClassLoader loader = MemoryPage_LS.class.getClassLoader();
        Properties  properties = null;

        // Allocate a list to describe the language name search order
        List<String> languages = new ArrayList<String>(4);

        // Each pass inserts at the front, so en_US gives ["_en.properties", "_en_US.properties"];
        // the bare extension is then put first, giving base, language, then language plus country.
        while (true)
        {
            languages.add(0,
                          new StringBuilder(                     ).append(          //$NON-NLS-1$
                              '_'                                ).append(language  // $NON-NLS-1$
                          ).append(extension                     ).toString());

            // Strip off the last part of the language
            int index = language.lastIndexOf('_');

            // Once no underscore is left, the shortest form has been added and the loop ends.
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
        String prefix = MemoryPage_LS.class.getName().replace('.', '/');

        // For each language in the search order
        Iterator<String> iterator = languages.iterator();

        // Names come out like com/belbelio/debugger/views/memory/MemoryPage_LS_en.properties and
        // are tried in list order, from general to specific.
        while ( iterator.hasNext() )
        {
            String els = iterator.next();
            String name = new StringBuilder(                    ).append( //$NON-NLS-1$
                prefix                         ).append(els       ).toString();
            // Without a class loader, the system resources are searched instead; a resource that
            // is not found gives null and is skipped.
            InputStream inputStream = loader != null ? loader.getResourceAsStream(name) :
                ClassLoader.getSystemResourceAsStream(name);

            if ( inputStream != null )
            {
                try
                {
                    // The new set takes the previous one as its defaults, so a lookup falls back
                    // from the en_US file to en and then to the base file.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException e)
                {
                    // A load failure is only printed to standard error; the new layer stays in
                    // place and the earlier layers are still reachable as its defaults.
                    System.err.println(new StringBuilder(                    //$NON-NLS-1$
				           "Error: Unable to load resource bundle: "          //$NON-NLS-1$
				           ).append(                                          // $NON-NLS-1$
                                            name).toString());
                }
                finally
                {
                    try
                    {
                        // Closing in finally releases the stream whether the load worked or not.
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
            // Reached only when no resource was found, so every constant receives its warning
            // text.
            properties = new Properties();
        }
        // end if

        CLEAR_HISTORY_ACTION = getLocalizedMessage("CLEAR_HISTORY_ACTION", properties); //$NON-NLS-1$
        REFRESH_TOOLTIP      = getLocalizedMessage("REFRESH_TOOLTIP", properties); //$NON-NLS-1$
        SEARCH_TITLE         = getLocalizedMessage("SEARCH_TITLE", properties); //$NON-NLS-1$
    }

    /**
     * getProperty searches the whole defaults chain; a missing key yields e.g. "Warning: Missing
     * message for SEARCH_TITLE in: com.belbelio.debugger.views.memory.MemoryPage_LS".
     */
    private static final String getLocalizedMessage(String key, Properties properties)
    {
        return properties.getProperty(key,
                                      new StringBuilder( //$NON-NLS-1$
                                          "Warning: Missing message for " //$NON-NLS-1$
                                          ).append(
                                              key          //$NON-NLS-1$
                                          ).append(
                                 " in: " //$NON-NLS-1$
                                 ).append(
                                    MemoryPage_LS.class.getName()).toString()
                                   );
    }
}
