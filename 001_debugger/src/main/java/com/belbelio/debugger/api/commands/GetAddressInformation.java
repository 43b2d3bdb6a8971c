package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get address description information for a given address.
 */
public class GetAddressInformation extends AbstractDebugCommand<IAddressInformation> {

    private IAddress		mAddress;


    /**
     * Constructor.
     * 
     * @param address The address to describe.
     */
    public GetAddressInformation(IAddress address)
    {
        // No name is set. Only the address is recorded as an argument.
        super(false);
        mAddress = address;
        setArgs(address);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected IAddressInformation execute() throws DebugException
    {
        // There is no caching, so the service is asked for a description each time the command
        // runs.
        return getService().getAddressInformation(mAddress);
    }
}
