/* Stand-in for the debugger engine's event: the connection is closing (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DisconnectingEvent extends AbstractEvent
{
    public DisconnectingEvent(IConnection connection)
    {
        super(connection);
    }
}
