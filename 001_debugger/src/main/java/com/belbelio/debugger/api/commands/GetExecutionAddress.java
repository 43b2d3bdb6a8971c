package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Accessor command for getting the execution address from the debugger.
 */
public class GetExecutionAddress extends AbstractDebugCommand<IAddress> {

    /**
     * Constructor.
     */
    public GetExecutionAddress()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected IAddress execute() throws DebugException
    {
        // The address comes straight from the service. This command keeps no copy or state of its
        // own.
        return getService().getExecutionAddress();
    }
}
