/* Stand-in for the debugger engine's event: the connection is made (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class ConnectEvent extends AbstractEvent
{
    public ConnectEvent(IConnection connection)
    {
        super(connection);
    }
}
