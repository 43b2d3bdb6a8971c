/*
 * Holds the enable action's TITLE label, resolved once when the class initializes by layering
 * properties files found beside this class. Candidates range from .properties to a file named
 * after the full default locale, with each shorter locale prefix in between. A more specific file
 * overrides a generic one. A TITLE found in none of them becomes a warning message instead of
 * null.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class EnableAction_LS
{
    static final   String TITLE;
    static
    {
        String  name = Locale.getDefault().toString();

        List<String>  list = new ArrayList<String>(4);

        while (true)
        {
            // Each pass prepends the current name and then trims it at the last underscore. For
            // de_CH the passes add _de_CH.properties and then _de.properties.
            list.add(0, "_" + name + ".properties");

            int  index = name.lastIndexOf('_');

            if (index == -1)
            {
                list.add(0, ".properties"); // NLS

                String   resource = EnableAction_LS.class.getName().replace('.', '/');
                ClassLoader   loader = EnableAction_LS.class.getClassLoader();
                Properties     props = null;

                for (String suffix : list)
                {
                    String  file = resource + suffix;
                    InputStream    in = (loader != null) ? loader.getResourceAsStream(file) : ClassLoader.getSystemResourceAsStream(file);

                    if (in != null)
                    {
                        try
                        {
                            props = new Properties(props);
                            props.load(in);
                        }
                        catch(IOException  e)
                        {
                            System.err.println("Error: Unable to load resource bundle: " + file); // NLS
                        }
                        finally
                        {
                            try
                            {
                                in.close();
                            }
                            catch(IOException  e)
                            {
                                // ignore
                            }
                        }
                    }
                }

                if (props == null)
                {
                    // With an empty set, every key resolves to the warning text in
                    // getLocalizedMessage.
                    props = new Properties();
                }

                TITLE = getLocalizedMessage("TITLE", props); // NLS

                break;
            }

            name = name.substring(0, index);
        }
    }

    private static final String  getLocalizedMessage(String key, Properties properties)
    {
        // getProperty also searches the defaults chain, so a key found only in a more generic file
        // is still returned.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + EnableAction_LS.class.getName()); // NLS
    }
}
