package com.belbelio.debugger.util;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

/**
 * This interface defines the interface to objects
 * that hold the details of a range of memory.
 * <p>
 */
public interface IMemoryRange
{
    /**
     * This method returns true if the range is empty
     */
    public boolean isEmpty();
    
    /**
     * This method returns the starting address of the memory range
     */
    public IAddress getAddress();
    
    /**
     * This method returns the size (number of bytes) of the memory range
     */
    public long getSize();
    
    /**
     * This method returns true if the values in the
     * range are floating point values
     */
    public boolean isFloatingPoint();
}
