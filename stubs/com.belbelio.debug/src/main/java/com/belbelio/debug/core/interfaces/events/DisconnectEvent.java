/* Stand-in for the debugger engine's event: the connection is closed (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DisconnectEvent extends AbstractEvent
{
    public DisconnectEvent(IConnection connection)
    {
        super(connection);
    }
}
