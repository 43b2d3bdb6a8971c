package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get the current working directory in the debugger.
 */
public class GetCurrentWorkingDirectory extends AbstractDebugCommand<java.io.File> {

    /**
     * Constructor.
     */
    public GetCurrentWorkingDirectory()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected java.io.File execute() throws DebugException
    {
        // The directory comes straight from the service. This command holds no state.
        return getService().getCurrentWorkingDirectory();
    }

}
