/* Stand-in for the debugger engine's event: a breakpoint changed (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class BreakpointChangedEvent extends AbstractEvent
{
    private final Breakpoint mBreakpoint;

    public BreakpointChangedEvent(IConnection connection, Breakpoint breakpoint)
    {
        super(connection);
        mBreakpoint = breakpoint;
    }

    public Breakpoint getBreakpoint()
    {
        return mBreakpoint;
    }
}
