package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.expressions.ByteOrder;

/**
 * Allows the byte order of the disassembly feature to be configured. 
 */
public interface IByteOrderProvider
{

    /**
     * Returns the currently selected byte order for disassembly.
     * @return byte order
     */
    public ByteOrder getSelectedByteOrder();
    
    /**
     * Returns the byte order that is actually being used for disassembly.
     * @return byte order
     */
    public ByteOrder getActualByteOrder();
    
    /**
     * Sets the byte order to be used for disassembly.
     * @param order byte order for disassembly
     */
    public void setByteOrder(ByteOrder order);
    
}
