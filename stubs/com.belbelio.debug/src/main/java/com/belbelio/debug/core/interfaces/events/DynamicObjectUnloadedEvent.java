/* Stand-in for the debugger engine's event: symbols of a dynamic object were unloaded (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DynamicObjectUnloadedEvent extends AbstractEvent
{
    public DynamicObjectUnloadedEvent(IConnection connection)
    {
        super(connection);
    }
}
