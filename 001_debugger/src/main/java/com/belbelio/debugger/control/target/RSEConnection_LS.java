/*
 * Supplies the localized message strings that RSEConnection passes to TargetControllerException
 * for errors such as unknown connections, timed-out commands and failed directory changes. All
 * eleven values are fixed once, in the static initializer, by loading the class's properties
 * resources for the default locale, with later, more specific files overriding earlier ones. Any
 * key absent from every file gets a warning string naming the key and this class instead.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RSEConnection_LS
{
    final static String INVALID_ENVIRONMENT_VARIABLE_NAME;
    final static String RSE_ALREADY_CONNECTED;
    final static String RSE_CHDIR_FAILED;
    final static String RSE_CHDIR_HOME_FAILED;
    final static String RSE_COMMAND_FAILED;
    final static String RSE_COMMAND_TIMED_OUT;
    final static String RSE_CONNECTION_FAILED;
    final static String RSE_INITIALISATION_FAILED;
    final static String RSE_LOGIN_CANCELLED;
    final static String RSE_UNKNOWN_CONNECTION;
    final static String SHELL_SETUP_FAILED;

    static
    {
        String locale = java.util.Locale.getDefault().toString();
        // Capacity four is only an initial size; the list grows if the locale string has more
        // parts.
        ArrayList<String> bundles = new ArrayList<String>(4);
        int sep;
        do
        {
            bundles.add(0, "_" + locale + ".properties");
            sep = locale.lastIndexOf('_');
            if (sep == -1) break;
            locale = locale.substring(0, sep);
        }
        while (true);
        bundles.add(0, ".properties");

        // Resource names are the class name as a path plus a suffix, for example
        // com/belbelio/debugger/control/target/RSEConnection_LS_en.properties.
        final String pkg = RSEConnection_LS.class.getName().replace('.', '/');
        final ClassLoader loader = RSEConnection_LS.class.getClassLoader();
        Properties props = null;
        for (String suffix : bundles)
        {
            final String name = pkg + suffix;
            InputStream input;

            // A null class loader means the class came from the bootstrap loader, so the system
            // loader is asked instead.
            if (loader != null)
            {
                input = loader.getResourceAsStream(name);
            }
            else
            {
                input = ClassLoader.getSystemResourceAsStream(name);
            }

            if (input != null)
            {
                try
                {
                    props = new Properties(props);
                    props.load(input);
                }
                catch (IOException eio)
                {
                    // A read error is reported and the loop goes on; the Properties created for
                    // this file stays in the chain with whatever entries were read before the
                    // failure.
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }            
        }

        if (props == null) props = new Properties();

        INVALID_ENVIRONMENT_VARIABLE_NAME   = getLocalizedMessage("INVALID_ENVIRONMENT_VARIABLE_NAME", props);
        RSE_ALREADY_CONNECTED               = getLocalizedMessage("RSE_ALREADY_CONNECTED", props);
        RSE_CHDIR_FAILED                    = getLocalizedMessage("RSE_CHDIR_FAILED", props);
        RSE_CHDIR_HOME_FAILED               = getLocalizedMessage("RSE_CHDIR_HOME_FAILED", props);
        RSE_COMMAND_FAILED                  = getLocalizedMessage("RSE_COMMAND_FAILED", props);
        RSE_COMMAND_TIMED_OUT               = getLocalizedMessage("RSE_COMMAND_TIMED_OUT", props);
        RSE_CONNECTION_FAILED               = getLocalizedMessage("RSE_CONNECTION_FAILED", props);
        RSE_INITIALISATION_FAILED           = getLocalizedMessage("RSE_INITIALISATION_FAILED", props);
        RSE_LOGIN_CANCELLED                 = getLocalizedMessage("RSE_LOGIN_CANCELLED", props);
        RSE_UNKNOWN_CONNECTION              = getLocalizedMessage("RSE_UNKNOWN_CONNECTION", props);
        SHELL_SETUP_FAILED                  = getLocalizedMessage("SHELL_SETUP_FAILED", props);
    }

    private final static String getLocalizedMessage(String key, Properties properties)
    {
        // The fallback text is returned in place of null, so a missing key still yields a usable
        // message.
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RSEConnection_LS.class.getName());
    }
}
