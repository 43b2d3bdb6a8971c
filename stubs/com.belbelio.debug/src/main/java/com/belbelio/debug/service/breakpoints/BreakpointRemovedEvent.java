/* Stand-in for the debugger engine's event: a breakpoint was removed (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class BreakpointRemovedEvent extends AbstractEvent
{
    private final Breakpoint mBreakpoint;

    public BreakpointRemovedEvent(IConnection connection, Breakpoint breakpoint)
    {
        super(connection);
        mBreakpoint = breakpoint;
    }

    public Breakpoint getBreakpoint()
    {
        return mBreakpoint;
    }
}
