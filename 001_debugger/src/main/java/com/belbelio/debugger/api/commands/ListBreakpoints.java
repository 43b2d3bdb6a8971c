package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * A command which lists the set of breakpoints in the debugger.
 */
public class ListBreakpoints extends AbstractDebugCommand<List<Breakpoint>> {
    /**
     * Constructor.
     */
    public ListBreakpoints()
    {
        super(false);
    }

    /**
     * Execute command.
     * @return List of breakpoints.
     * @throws DebugException The breakpoints couldn't be obtained.
     */
    @Override
    protected List<Breakpoint> execute() throws DebugException
    {
        // The list comes from the breakpoint service, not from the debug service directly.
        return getService().getBreakpointService().listBreakpoints();
    }
}
