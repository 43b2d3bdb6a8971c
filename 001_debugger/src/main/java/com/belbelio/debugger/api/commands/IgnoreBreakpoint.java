package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * A command use to set a breakpoint to trigger a threshold
 */
public class IgnoreBreakpoint extends AbstractDebugCommand<NullObject> {

    //
    //  Private data.
    //
    private Breakpoint  mBreakpoint;
    private int         mTimes;

    /**
     * Constructor.
     * 
     * @param breakpoint The breakpoint to ignore.
     * @param times The number of times to ignore.
     */
    public IgnoreBreakpoint(Breakpoint breakpoint, int times)
    {
        super(true);
        mBreakpoint = breakpoint;
        mTimes = times;
        setName("ignore");
        // The whole breakpoint object is recorded, not just its id as in GetBreakpointProperties.
        setArgs(mBreakpoint, mTimes);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected NullObject execute() throws DebugException
    {
        // The times value is passed through with no check here for zero or negative counts.
        getService().getBreakpointService().ignoreBreakpoint(mBreakpoint, mTimes);
        return NullObject.INSTANCE;
    }
}
