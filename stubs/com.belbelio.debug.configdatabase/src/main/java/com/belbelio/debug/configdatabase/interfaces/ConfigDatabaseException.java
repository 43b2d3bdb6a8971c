/* Stand-in for the maker's configuration database (not served): a failure to read or find something in the database. */
package com.belbelio.debug.configdatabase.interfaces;

import com.belbelio.text.IFormattedMessage;

public class ConfigDatabaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConfigDatabaseException(String message)
    {
        super(message);
    }

    public ConfigDatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IFormattedMessage getFormattedMessage()
    {
        return this::getLocalizedMessage;
    }
}
