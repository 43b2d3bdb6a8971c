/* Stand-in for the debugger engine's event: a dynamic object could not be handled (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class DynamicObjectErrorEvent extends AbstractEvent
{
    public DynamicObjectErrorEvent(IConnection connection)
    {
        super(connection);
    }
}
