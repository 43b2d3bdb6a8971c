/* Stand-in for the debugger engine's event: a substitute path was removed (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DirectoryMappingDeletedEvent extends AbstractEvent
{
    public DirectoryMappingDeletedEvent(IConnection connection)
    {
        super(connection);
    }
}
