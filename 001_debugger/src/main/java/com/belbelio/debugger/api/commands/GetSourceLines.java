package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * This command is used to obtain the list of source lines describing an address, if it is available.
 */
public class GetSourceLines extends AbstractDebugCommand<List<ISourceStatement>> {

    private IAddress		mAddress;


    /**
     * Constructor.
     * 
     * @param address The address for which to get source lines.
     */
    public GetSourceLines(IAddress address)
    {
    	super(false);
    	mAddress = address;
        // Only the address is recorded, and no name is set.
        setArgs(address);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<ISourceStatement> execute() throws DebugException
    {
        // The list comes from the service as is. Per the class comment, source lines may not exist
        // for every address.
        return getService().getSourceLines(mAddress);
    }
}
