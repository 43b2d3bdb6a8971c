/* Stand-in for the debugger engine's event: the target was reset (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class ResetEvent extends AbstractEvent
{
    public ResetEvent(IConnection connection)
    {
        super(connection);
    }
}
