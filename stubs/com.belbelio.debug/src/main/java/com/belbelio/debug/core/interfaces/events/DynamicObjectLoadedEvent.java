/* Stand-in for the debugger engine's event: symbols of a dynamic object were loaded (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DynamicObjectLoadedEvent extends AbstractEvent
{
    public DynamicObjectLoadedEvent(IConnection connection)
    {
        super(connection);
    }
}
