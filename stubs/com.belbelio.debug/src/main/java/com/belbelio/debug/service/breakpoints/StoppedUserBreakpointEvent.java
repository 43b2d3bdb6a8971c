/* Stand-in for the debugger engine's event: the target stopped at a user breakpoint (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class StoppedUserBreakpointEvent extends AbstractEvent
{
    private final Breakpoint mBreakpoint;

    public StoppedUserBreakpointEvent(IConnection connection, Breakpoint breakpoint)
    {
        super(connection);
        mBreakpoint = breakpoint;
    }

    public Breakpoint getBreakpoint()
    {
        return mBreakpoint;
    }
}
