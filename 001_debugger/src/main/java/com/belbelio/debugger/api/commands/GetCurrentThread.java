package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.threads.IThread;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get the current thread in the debugger.
 */
public class GetCurrentThread extends AbstractDebugCommand<IThread> {

    /**
     * Constructor.
     */
    public GetCurrentThread()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected IThread execute() throws DebugException
    {
        // The service's current thread is returned unchanged. This command holds no state.
        return getService().getCurrentThread();
    }

}
