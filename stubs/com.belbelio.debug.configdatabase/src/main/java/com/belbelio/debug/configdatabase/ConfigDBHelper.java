/* Stand-in for the maker's configuration database (not served): checks a database folder. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;

import java.io.File;
import java.text.MessageFormat;

public class ConfigDBHelper
{
    /** A database root is a folder holding the folder "boards" (see ConfigDatabase). */
    public static void checkDBRoot(String path) throws ConfigDatabaseException
    {
        if (!new File(path, ConfigDatabase.BOARDS).isDirectory())
            throw new ConfigDatabaseException(MessageFormat.format(ConfigDatabase_LS.NOT_A_DATABASE, path));
    }
}
