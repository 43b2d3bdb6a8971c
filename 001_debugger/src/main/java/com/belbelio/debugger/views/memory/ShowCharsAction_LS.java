/*
 * Supplies the two labels for the show-characters toggle, loaded once at class initialization from
 * properties resources named after this class. The default locale is split into suffixes, e.g.
 * en_US gives the base file, then _en, then _en_US. Each resource found is layered over the
 * previous one, and HIDE and SHOW are then resolved through getLocalizedMessage.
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
class ShowCharsAction_LS
{
    /**
     * Neither constant can end up null, because a missing key falls back to a warning string.
     */
    static final String HIDE;
    static final String SHOW;

    static
    {
        // Initialise variables
        Locale  locale                     = Locale.getDefault();
        // locale.toString() yields forms such as "fr_FR"; the loop then shortens it one part at a
        // time.
        String  language                   = locale.toString();
        String  extension                  = ".properties"; //$NON-NLS-1$
        ClassLoader loader = ShowCharsAction_LS.class.getClassLoader();
        Properties  properties = null;

        // Allocate a list to describe the language name search order
        List<String> languages = new ArrayList<String>(4);

        // Front insertion makes the final search order base, language, then language plus country,
        // so later loads override earlier ones.
        while (true)
        {
            languages.add(0,
                          new StringBuilder(                     ).append(          //$NON-NLS-1$
                              '_'                                ).append(language  // $NON-NLS-1$
                          ).append(extension                     ).toString());

            // Strip off the last part of the language
            int index = language.lastIndexOf('_');

            // Stops once the language-only suffix has been queued.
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
        String prefix = ShowCharsAction_LS.class.getName().replace('.', '/');

        // For each language in the search order
        Iterator<String> iterator = languages.iterator();

        // Each iteration tries one resource path such as
        // com/belbelio/debugger/views/memory/ShowCharsAction_LS_fr.properties.
        while ( iterator.hasNext() )
        {
            String els = iterator.next();
            String name = new StringBuilder(                    ).append( //$NON-NLS-1$
                prefix                         ).append(els       ).toString();
            // Falls back to the system resources when the class loader is null; missing files are
            // simply skipped.
            InputStream inputStream = loader != null ? loader.getResourceAsStream(name) :
                ClassLoader.getSystemResourceAsStream(name);

            if ( inputStream != null )
            {
                try
                {
                    // The new set takes the previous one as its defaults, so keys absent from a
                    // specific file still come from the more general ones.
                    properties = new Properties(properties);
                    properties.load(inputStream);
                }
                catch (IOException e)
                {
                    // The failure is only printed; the already-loaded layers remain reachable.
                    System.err.println(new StringBuilder(                    //$NON-NLS-1$
				           "Error: Unable to load resource bundle: "          //$NON-NLS-1$
				           //$NON-NLS-1$
                                               ).append(name).toString());
                }
                finally
                {
                    try
                    {
                        // The finally block closes the stream whether loading worked or not.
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
            // No resource was found anywhere, so both labels become warning texts.
            properties = new Properties();
        }
        // end if

        HIDE                 = getLocalizedMessage("HIDE", properties); //$NON-NLS-1$
        SHOW                 = getLocalizedMessage("SHOW", properties); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // A key absent from every layer yields "Warning: Missing message for HIDE in:
        // com.belbelio.debugger.views.memory.ShowCharsAction_LS".
        return properties.getProperty(key,
                                      new StringBuilder( //$NON-NLS-1$
                                          "Warning: Missing message for " //$NON-NLS-1$
                                          ).append(
                                              key          //$NON-NLS-1$
                                          ).append(
                                 " in: " //$NON-NLS-1$
                                 ).append(
                                    ShowCharsAction_LS.class.getName()).toString()
                                   );
    }
}
