package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command which gets the inquiry limit value for stacks.
 */
public class GetStackLimit extends AbstractDebugCommand<Integer> {

    /**
     * Constructor. 
     */
    public GetStackLimit()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected Integer execute() throws DebugException
    {
        // The service value is boxed into an Integer. GetStack treats a limit of zero or less as
        // no limit.
        return getService().getStackLimit();
    }

}
