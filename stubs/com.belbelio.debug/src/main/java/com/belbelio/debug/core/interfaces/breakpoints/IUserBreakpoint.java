/* Stand-in for the debugger engine's user breakpoint (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IUserBreakpoint
{
    UserBreakpointProperties getUserBreakpointProperties() throws DebugException;
}
