/*
 * Provides the export action's TITLE and the two file-type names shown in its save dialog filter,
 * all read once at class initialization. Properties files named after this class are tried from
 * .properties through progressively longer default-locale suffixes. Each one is loaded into a set
 * backed by the previous one. Lookups therefore prefer the most specific locale, and any key found
 * nowhere becomes a warning text instead of null.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ExportAction_LS
{
    static final   String ALL_FILES;
    static final   String FILES;
    static final   String TITLE;
    static
    {
        String  name = Locale.getDefault().toString();

        List<String>  list = new ArrayList<String>(4);

        while (true)
        {
            list.add(0, "_" + name + ".properties");

            int  index = name.lastIndexOf('_');

            if (index == -1)
            {
                list.add(0, ".properties"); // NLS

                String   resource = ExportAction_LS.class.getName().replace('.', '/');
                ClassLoader   loader = ExportAction_LS.class.getClassLoader();
                Properties     props = null;

                for (String suffix : list)
                {
                    String  file = resource + suffix;
                    // Loads from this class's own loader when it has one. A null loader marks the
                    // bootstrap loader, so the system loader is used instead.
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
                    props = new Properties();
                }

                ALL_FILES = getLocalizedMessage("ALL_FILES", props); // NLS
                FILES = getLocalizedMessage("FILES", props); // NLS
                TITLE = getLocalizedMessage("TITLE", props); // NLS

                break;
            }

            // Cutting at the last underscore turns, for example, fr_CA into fr for the next pass.
            name = name.substring(0, index);
        }
    }

    private static final String  getLocalizedMessage(String key, Properties properties)
    {
        // The fallback names the key and this class, so a missing entry shows up in the dialog
        // text rather than as null.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ExportAction_LS.class.getName()); // NLS
    }
}
