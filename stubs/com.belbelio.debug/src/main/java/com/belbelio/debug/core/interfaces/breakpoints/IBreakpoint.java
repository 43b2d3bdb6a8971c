/* Stand-in for the debugger engine's low-level breakpoint (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

public interface IBreakpoint
{
    BreakpointProperties getBreakpointProperties();
}
