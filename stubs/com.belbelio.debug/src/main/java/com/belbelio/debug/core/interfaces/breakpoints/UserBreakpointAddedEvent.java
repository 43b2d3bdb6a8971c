/* Stand-in for the debugger engine's event: a user breakpoint was added (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class UserBreakpointAddedEvent extends AbstractEvent
{
    public UserBreakpointAddedEvent(IConnection connection)
    {
        super(connection);
    }
}
