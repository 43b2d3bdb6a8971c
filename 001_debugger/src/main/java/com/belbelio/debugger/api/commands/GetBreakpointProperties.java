package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get the properties of a breakpoint.
 */
public class GetBreakpointProperties extends AbstractDebugCommand<BreakpointProperties> {

    //
    //  Private data.
    //
    private Breakpoint  mBreakpoint;


    /**
     * Constructor.
     * 
     * @param breakpoint The breakpoint for which to get properties.
     */
    public GetBreakpointProperties(Breakpoint breakpoint)
    {
        super(false);
        mBreakpoint = breakpoint;
        setName("get breakpoint properties");
        // Only the breakpoint id is recorded. A null breakpoint therefore fails here, at
        // construction, rather than at execution.
        setArgs(breakpoint.getId());
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected BreakpointProperties execute() throws DebugException
    {
        // Properties are fetched from the breakpoint service on every run.
        return getService().getBreakpointService().getBreakpointProperties(mBreakpoint);
    }
}
