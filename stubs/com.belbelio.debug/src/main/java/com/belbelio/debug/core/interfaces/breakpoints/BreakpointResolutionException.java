/* Stand-in for the debugger engine's exception for a breakpoint that cannot be placed (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

public class BreakpointResolutionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BreakpointResolutionException(String message)
    {
        super(message);
    }
}
