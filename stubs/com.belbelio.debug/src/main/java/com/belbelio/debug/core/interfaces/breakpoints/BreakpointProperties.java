/* Stand-in for the debugger engine's low-level breakpoint properties (not served): the user breakpoint it belongs to. */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public class BreakpointProperties
{
    private final IUserBreakpoint mUserBreakpoint;

    public BreakpointProperties(IUserBreakpoint userBreakpoint)
    {
        mUserBreakpoint = userBreakpoint;
    }

    public IUserBreakpoint getUserBreakpoint() throws DebugException
    {
        return mUserBreakpoint;
    }
}
