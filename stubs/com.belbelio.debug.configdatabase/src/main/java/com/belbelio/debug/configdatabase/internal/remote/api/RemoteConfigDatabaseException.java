/* Stand-in for the maker's configuration database (not served): a failure of a remote database (remote databases are off). */
package com.belbelio.debug.configdatabase.internal.remote.api;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;

public class RemoteConfigDatabaseException extends ConfigDatabaseException
{
    private static final long serialVersionUID = 1L;

    public RemoteConfigDatabaseException(String message)
    {
        super(message);
    }
}
