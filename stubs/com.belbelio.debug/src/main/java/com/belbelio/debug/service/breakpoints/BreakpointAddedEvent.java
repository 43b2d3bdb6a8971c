/* Stand-in for the debugger engine's event: a breakpoint was added (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class BreakpointAddedEvent extends AbstractEvent
{
    private final Breakpoint mBreakpoint;

    public BreakpointAddedEvent(IConnection connection, Breakpoint breakpoint)
    {
        super(connection);
        mBreakpoint = breakpoint;
    }

    public Breakpoint getBreakpoint()
    {
        return mBreakpoint;
    }
}
