package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Given an address, find the symbol for the function that intersects that address.
 */
public class FindFunction extends AbstractDebugCommand<IFunction> {

    private IAddress		mAddress;


    /**
     * Constructor.
     * 
     * @param address The address at which to locate a function symbol.
     */
    public FindFunction(IAddress address)
    {
    	// No name is set here, unlike commands such as GetBreakpointProperties. Only the address
    	// is recorded.
    	super(false);
    	mAddress = address;
        setArgs(address);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected IFunction execute() throws DebugException
    {
        // The returned function need only intersect the address, so it may start below it.
        return getService().findFunction(mAddress);
    }
}
