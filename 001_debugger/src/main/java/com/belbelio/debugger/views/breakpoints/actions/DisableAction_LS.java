/*
 * Supplies the localized TITLE label for the disable action, computed once at class initialization
 * from properties files in this class's package. Suffixes are gathered by cutting the default
 * locale name back at its last underscore until none is left. They are then tried from .properties
 * up to the full locale name. Files found later take precedence because each is loaded into a set
 * whose defaults are the earlier sets.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class DisableAction_LS
{
    static final   String TITLE;
    static
    {
        String  name = Locale.getDefault().toString();

        List<String>  list = new ArrayList<String>(4);

        while (true)
        {
            list.add(0, "_" + name + ".properties");

            int  index = name.lastIndexOf('_');

            // No underscore left means the shortest locale part has been added. The generic file
            // goes first, and the search ends with the break below.
            if (index == -1)
            {
                list.add(0, ".properties"); // NLS

                String   resource = DisableAction_LS.class.getName().replace('.', '/');
                ClassLoader   loader = DisableAction_LS.class.getClassLoader();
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
                            // A failed load is reported on standard error and the remaining
                            // candidates are still tried; the stream is closed in finally either
                            // way.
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
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DisableAction_LS.class.getName()); // NLS
    }
}
