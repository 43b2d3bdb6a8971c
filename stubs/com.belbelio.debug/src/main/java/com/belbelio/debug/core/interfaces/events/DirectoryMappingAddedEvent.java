/* Stand-in for the debugger engine's event: a substitute path was added (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DirectoryMappingAddedEvent extends AbstractEvent
{
    public DirectoryMappingAddedEvent(IConnection connection)
    {
        super(connection);
    }
}
