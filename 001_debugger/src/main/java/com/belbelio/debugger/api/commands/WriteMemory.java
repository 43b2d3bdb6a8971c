/*
 * Writes a byte array to target memory at an address within an execution context. Each constructor
 * sets usingWidth, and execute uses that flag to pick between the plain writeMemory overload and
 * the one that takes a width.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Write memory to the target at the specified address.
 */
public class WriteMemory extends AbstractDebugCommand<NullObject> {
    private IExecutionContext mContext;
    private IAddress mAddress;
    /**
     * Only meaningful when usingWidth is true. Otherwise it stays at 0 and is never passed.
     */
    private int mWidth;
    private byte[] mBytes;
    /**
     * Execute chooses the overload by this flag rather than by the width value, so a width of 0
     * given to the second constructor still goes to the width overload.
     */
    private boolean usingWidth = false;

    public WriteMemory(IExecutionContext context, IAddress address, byte[] bytes) {
        super(true);
        mContext = context;
        mAddress = address;
        mBytes = bytes;
        usingWidth = false;
        setArgs(address, String.valueOf(bytes));
    }

    public WriteMemory(IExecutionContext context, IAddress address, byte[] bytes, int width) {
        // Unlike the plain constructor, this one passes false to the base constructor.
        super(false);
        mContext = context;
        mAddress = address;
        mBytes = bytes;
        mWidth = width;
        usingWidth = true;
        setArgs(address, String.valueOf(bytes), width);
    }

    @Override
    protected NullObject execute() throws DebugException {
        if (usingWidth) {
            // In this overload the width comes before the bytes.
            this.getService().getMemoryService().writeMemory(mContext, mAddress, mWidth, mBytes);
        } else {
            this.getService().getMemoryService().writeMemory(mContext, mAddress, mBytes);
        }
        return NullObject.INSTANCE;
    }

}
