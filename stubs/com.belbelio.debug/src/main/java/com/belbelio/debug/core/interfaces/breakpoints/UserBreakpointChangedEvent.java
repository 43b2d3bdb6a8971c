/* Stand-in for the debugger engine's event: a user breakpoint changed (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class UserBreakpointChangedEvent extends AbstractEvent
{
    public UserBreakpointChangedEvent(IConnection connection)
    {
        super(connection);
    }
}
