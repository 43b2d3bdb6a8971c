/* Stand-in for the maker's configuration database (not served): its messages, from ConfigDatabase_LS.properties. */
package com.belbelio.debug.configdatabase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

class ConfigDatabase_LS
{
    static String NOT_A_DATABASE;
    static String NO_PROJECT_TYPE;
    static String NO_ENVIRONMENT;
    static String REMOTE_DATABASES_OFF;
    static String BAD_FILE;

    static
    {
        Properties messages = new Properties();
        try (InputStream in = ConfigDatabase_LS.class.getResourceAsStream("ConfigDatabase_LS.properties"))
        {
            messages.load(in);
            for (Field f : ConfigDatabase_LS.class.getDeclaredFields())
                f.set(null, messages.getProperty(f.getName(), f.getName()));
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }
}
