/*
 * Holds a memory range as a start address, a byte size and a floating-point flag, or marks itself
 * empty when built with no arguments; the getters return the values as stored.
 */
package com.belbelio.debugger.util;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

/**
 * This class encapsulates the details of a range of memory.
 * 
 */
public class MemoryRange implements IMemoryRange
{
    private IAddress mAddress;
    private long mSize = 0;
    private boolean mFloat = false;
    /**
     * Set only by the no-argument constructor, which leaves the address null, the size 0 and the
     * floating-point flag false.
     */
    private boolean mEmptyBlock = false;

    public MemoryRange(IAddress address, long size, boolean floatingPoint)
    {
        mAddress = address;
        mSize = size;
        mFloat = floatingPoint;
    }

    public MemoryRange()
    {
        mEmptyBlock = true;
    }

    @Override
    public boolean isEmpty()
    {
        return ( mEmptyBlock );
    }

    @Override
    public long getSize()
    {
        return ( mSize );
    }

    @Override
    public boolean isFloatingPoint()
    {
        return ( mFloat );
    }

    @Override
    public String toString()
    {
        // Checks for emptiness first because an empty range has no address; otherwise the last
        // byte is the address plus size minus one, so a range at A of 16 bytes prints A + 16 bytes
        // (A offset by 15).
        if (mEmptyBlock)
            return "EMPTY";
        else
            return ( mAddress + " + " + mSize + " bytes" + " (" + mAddress.addOffset(mSize - 1) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    public IAddress getAddress()
    {
        return ( mAddress );
    }
}
