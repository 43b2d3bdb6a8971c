/*
 * Loads the localized TITLE label once, when the class is first initialized, from properties files
 * stored beside this class. The default locale name is cut back one underscore-separated part at a
 * time to build a list of candidate files, ordered from the generic file to the most specific one.
 * Each file found is layered over the ones before it, so the most specific locale wins. A key
 * missing from every file yields a warning text rather than null.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class AlphaSortAction_LS
{
    static final   String TITLE;
    static
    {
        String  name = Locale.getDefault().toString();

        List<String>  list = new ArrayList<String>(4);

        while (true)
        {
            // Inserting at the front keeps the list ordered from generic to specific. For en_US
            // the list ends as .properties, _en.properties, _en_US.properties.
            list.add(0, "_" + name + ".properties");

            int  index = name.lastIndexOf('_');

            if (index == -1)
            {
                list.add(0, ".properties"); // NLS

                String   resource = AlphaSortAction_LS.class.getName().replace('.', '/');
                ClassLoader   loader = AlphaSortAction_LS.class.getClassLoader();
                Properties     props = null;

                for (String suffix : list)
                {
                    String  file = resource + suffix;
                    InputStream    in = (loader != null) ? loader.getResourceAsStream(file) : ClassLoader.getSystemResourceAsStream(file);

                    if (in != null)
                    {
                        try
                        {
                            // The set is built before load, with the previous set as its defaults,
                            // so later and more specific files override earlier keys. If load
                            // throws, lookups still fall back to the earlier files.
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
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + AlphaSortAction_LS.class.getName()); // NLS
    }
}
