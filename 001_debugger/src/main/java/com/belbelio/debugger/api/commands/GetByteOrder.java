package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get the byte-order of a context.
 */
public class GetByteOrder extends AbstractDebugCommand<ByteOrder> {

    //
    //  Private data.
    //
    private IAddress            mAddress;
    private IExecutionContext   mContext;

    /**
     * Constructor.
     * 
     * @param context The context that describes address format etc.
     * @param address The address to check.
     */
    public GetByteOrder(IExecutionContext context, IAddress address)
    {
        super(false);
        mContext = context;
        mAddress = address;
        // Only the address is recorded. The context is used at execution but is not among the
        // arguments.
        setArgs(address);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected ByteOrder execute() throws DebugException
    {
        // Byte order is looked up for this address within this context, not once for the whole
        // context.
        return getService().getByteOrder(mContext, mAddress);
    }
}
