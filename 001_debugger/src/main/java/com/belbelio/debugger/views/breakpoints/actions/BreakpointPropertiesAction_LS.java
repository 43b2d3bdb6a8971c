/*
 * Reads the TITLE label for the breakpoint properties action from properties files next to this
 * class, once, at class initialization. Candidate suffixes run from the generic .properties
 * through each longer form of the default locale name. Each file found overrides the keys of the
 * files before it. If no file supplies TITLE, the label becomes a warning that names the key and
 * this class.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class BreakpointPropertiesAction_LS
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

            if (index == -1)
            {
                list.add(0, ".properties"); // NLS

                // Turns the class name into a resource path by replacing dots with slashes, so
                // each file is looked up in this class's own package folder.
                String   resource = BreakpointPropertiesAction_LS.class.getName().replace('.', '/');
                ClassLoader   loader = BreakpointPropertiesAction_LS.class.getClassLoader();
                Properties     props = null;

                for (String suffix : list)
                {
                    String  file = resource + suffix;
                    // A null class loader means the bootstrap loader, so the lookup falls back to
                    // the system class loader.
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
                    // Reached only when no candidate file exists; with an empty set, every lookup
                    // returns the warning text.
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
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BreakpointPropertiesAction_LS.class.getName()); // NLS
    }
}
