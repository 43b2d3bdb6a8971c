/* Stand-in for the debugger engine's address range factory (not served). */
package com.belbelio.debug.core.interfaces.addresses;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public final class AddressRangeFactory
{
    private AddressRangeFactory()
    {
    }

    /** The range of length units from start (length 0 gives the single address). */
    public static IAddressRange getAddressRange(IAddress start, long length) throws AddressFormatException, DebugException
    {
        return new Range(start, start.addOffset(Math.max(0, length - 1)));
    }

    public static IAddressRange getAddressRange(IAddress start, IAddress end)
    {
        return new Range(start, end);
    }

    private static final class Range implements IAddressRange
    {
        private final IAddress mStart;
        private final IAddress mEnd;

        Range(IAddress start, IAddress end)
        {
            mStart = start;
            mEnd = end;
        }

        @Override
        public IAddress getStart()
        {
            return mStart;
        }

        @Override
        public IAddress getEnd()
        {
            return mEnd;
        }

        @Override
        public boolean contains(IAddress address)
        {
            return address != null && address.getAddressSpace().equals(mStart.getAddressSpace())
                && Long.compareUnsigned(address.getAddress(), mStart.getAddress()) >= 0
                && Long.compareUnsigned(address.getAddress(), mEnd.getAddress()) <= 0;
        }

        @Override
        public boolean overlaps(IAddressRange other) throws AddressFormatException
        {
            if (!other.getStart().getAddressSpace().equals(mStart.getAddressSpace()))
            {
                throw new AddressFormatException("ranges of different address spaces");
            }
            return Long.compareUnsigned(other.getStart().getAddress(), mEnd.getAddress()) <= 0
                && Long.compareUnsigned(mStart.getAddress(), other.getEnd().getAddress()) <= 0;
        }

        @Override
        public String toString()
        {
            return mStart + " - " + mEnd;
        }
    }
}
