/* Stand-in for the debugger engine's event: a user breakpoint was removed (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class UserBreakpointRemovedEvent extends AbstractEvent
{
    public UserBreakpointRemovedEvent(IConnection connection)
    {
        super(connection);
    }
}
