/*
 * Captures, once at construction, a point's expression, its memory range when it has an address,
 * and whether the point is a watchpoint.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.MemoryRange;

/**
 * Snapshot of a point's expression and memory range.
 */
public class UXPointTransferObject
{
    public UXPointTransferObject(UXPointObject pointObject)
    {
        mExpression = pointObject.getExpression();

        // Note, breakpoints conditions may contain a memory expression that does
        // not currently evaluate to a range
        IAddress address = pointObject.getAddress();

        // Without an address mRange stays null, so getRange can return null.
        if (address != null)
        {
            mRange = new MemoryRange(address, pointObject.getSize(), pointObject.isFloatingPoint());
        }

        mMemoryRangeObject = pointObject instanceof UXWatchpoint;
    }

    public String getExpression()
    {
        return mExpression;
    }

    public IMemoryRange getRange()
    {
        return mRange;
    }

    public boolean isMemoryObject()
    {
        return mMemoryRangeObject;
    }

    @Override
    public String toString()
    {
        // Watchpoints prefer the range text and fall back to the expression; other points prefer
        // the expression and fall back to the range.
        if (mMemoryRangeObject)
        {
            return mRange != null ? mRange.toString() : mExpression;
        }
        return mExpression != null ? mExpression : mRange.toString();
    }


    private MemoryRange mRange;
    private String mExpression;
    private boolean mMemoryRangeObject;
}
