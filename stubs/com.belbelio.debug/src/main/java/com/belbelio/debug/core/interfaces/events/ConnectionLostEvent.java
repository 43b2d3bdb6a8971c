/* Stand-in for the debugger engine's event: the connection was lost (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class ConnectionLostEvent extends AbstractEvent
{
    public ConnectionLostEvent(IConnection connection)
    {
        super(connection);
    }
}
