package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.threads.IThread;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.Set;

/**
 * A command to list the set of known threads.
 */
public class ListThreads extends AbstractDebugCommand<Set<IThread>> {

    /**
     * Constructor.
     */
    public ListThreads()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected Set<IThread> execute() throws DebugException
    {
        // Returned as a Set, so callers get threads in no guaranteed order.
        return getService().listThreads();
    }

}
