package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.Stack;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.UXThread;

/**
 * 
 * Command class for getting a stack trace for a thread.
 */
public class GetStack extends AbstractDebugCommand<Stack> {

    //
    //  Private data.
    //
    private UXThread  mThread;

    /**
     * Constructor.
     * 
     * @param thread The thread whose stack trace is to be read.
     */
    public GetStack(UXThread thread)
    {
        super(false);
        mThread = thread;

        setName("backtrace");
        // Appending "" turns the identifier into a String argument.
        setArgs(mThread.getIdentifier() + ""); // NON-NLS
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected Stack execute() throws DebugException
    {
        IDebugService debugService = getService();
        // Request one frame beyond the limit; a non-positive limit means no limit.
        int depth = debugService.getStackLimit() * mThread.getStackLimitMultiplier() + 1;
        // Example: a limit of 16 with a multiplier of 2 gives depth 33. A limit of 0 gives depth
        // 1, so any depth below 2 becomes unlimited.
        if (depth < 2)
        {
            depth = Integer.MAX_VALUE;
        }
                
        // The depth is stored on the thread before the fetch, so it matches the request even if
        // getStack throws.
        mThread.setRequestedStackCount(depth);
        
        return debugService.getStack(mThread.getExecutionContext(), depth);
    }
}
