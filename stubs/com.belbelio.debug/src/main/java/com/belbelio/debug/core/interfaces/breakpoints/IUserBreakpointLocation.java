/* Stand-in for the debugger engine's user breakpoint location (not served): how a breakpoint was asked for. */
package com.belbelio.debug.core.interfaces.breakpoints;

public interface IUserBreakpointLocation
{
    enum UserBreakpointLocationKind
    {
        RAW_ADDRESS, FUNCTION, SOURCEPOSITION, EXPRESSION, VARIABLE
    }
}
