/* Stand-in for the debugger engine's Arm address spaces (not served): each has a prefix and a width; an address prints as "N:0x00008000" (no prefix for virtual addresses). */
package com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.memory.MemoryTableProperties;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;

public final class ARMAddressSpaces
{
    public static final IAddressSpace VIRTUAL = new Space("", 32);
    public static final IAddressSpace VIRTUAL64 = new Space("", 64);
    public static final IAddressSpace NORMAL = new Space("N", 32);
    public static final IAddressSpace SECURE = new Space("S", 32);
    public static final IAddressSpace HYPERVISOR = new Space("H", 32);
    public static final IAddressSpace PHYSICAL = new Space("P", 32);
    public static final IAddressSpace NORMAL_PHYSICAL = new Space("NP", 32);
    public static final IAddressSpace SECURE_PHYSICAL = new Space("SP", 32);
    public static final IAddressSpace PHYSICAL64 = new Space("P", 64);
    public static final IAddressSpace NORMAL_PHYSICAL64 = new Space("NP", 64);
    public static final IAddressSpace SECURE_PHYSICAL64 = new Space("SP", 64);
    public static final IAddressSpace EL1_NORMAL64 = new Space("EL1N", 64);
    public static final IAddressSpace EL1_SECURE64 = new Space("EL1S", 64);
    public static final IAddressSpace EL2_64 = new Space("EL2", 64);
    public static final IAddressSpace EL3_64 = new Space("EL3", 64);

    private ARMAddressSpaces()
    {
    }

    private static final class Space implements IAddressSpace
    {
        private final String mPrefix;
        private final int mBits;
        private final long mMask;

        Space(String prefix, int bits)
        {
            mPrefix = prefix;
            mBits = bits;
            mMask = bits == 64 ? -1L : (1L << bits) - 1;
        }

        @Override
        public IAddress createAddress(long address)
        {
            return new Address(this, address & mMask);
        }

        @Override
        public IAddress createAddress(int address)
        {
            return createAddress(address & 0xFFFFFFFFL);
        }

        @Override
        public IAddress createAddress(String text) throws DebugException
        {
            String s = text.trim();
            if (s.startsWith(":"))
            {
                s = s.substring(1).trim();
            }
            try
            {
                boolean hex = s.startsWith("0x") || s.startsWith("0X");
                return createAddress(Long.parseUnsignedLong(hex ? s.substring(2) : s, hex ? 16 : 10));
            }
            catch (NumberFormatException e)
            {
                throw new DebugException("Not an address: " + text, e);
            }
        }

        @Override
        public String getAddressPrefix()
        {
            return mPrefix;
        }

        @Override
        public IAddress getZeroAddress()
        {
            return new Address(this, 0);
        }

        @Override
        public IAddress getMaxAddress()
        {
            return new Address(this, mMask);
        }

        @Override
        public MemoryTableProperties defaultMemoryProperties()
        {
            // The simulated memory can be read and written at any time.
            return new MemoryTableProperties(Boolean.TRUE, Boolean.TRUE);
        }

        /** Longer prefixes first, so the first prefix that matches a text is the right one. */
        @Override
        public int compareTo(IAddressSpace other)
        {
            Space o = (Space) other;
            int c = Integer.compare(o.mPrefix.length(), mPrefix.length());
            if (c == 0)
            {
                c = mPrefix.compareTo(o.mPrefix);
            }
            return c != 0 ? c : Integer.compare(mBits, o.mBits);
        }

        @Override
        public String toString()
        {
            return mPrefix.isEmpty() ? "V" + mBits : mPrefix;
        }
    }

    private static final class Address implements IAddress
    {
        private final Space mSpace;
        private final long mValue;

        Address(Space space, long value)
        {
            mSpace = space;
            mValue = value;
        }

        @Override
        public long getAddress()
        {
            return mValue;
        }

        @Override
        public IAddressSpace getAddressSpace()
        {
            return mSpace;
        }

        @Override
        public IAddress addOffset(long offset)
        {
            return mSpace.createAddress(mValue + offset);
        }

        @Override
        public long offsetFrom(IAddress base) throws AddressFormatException
        {
            if (base.getAddressSpace() != mSpace)
            {
                throw new AddressFormatException(this + " and " + base + " are in different address spaces");
            }
            return mValue - base.getAddress();
        }

        @Override
        public int getSizeInBits()
        {
            return mSpace.mBits;
        }

        @Override
        public int compareTo(IAddress other)
        {
            int c = mSpace.compareTo(other.getAddressSpace());
            return c != 0 ? c : Long.compareUnsigned(mValue, other.getAddress());
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof Address && ((Address) o).mSpace == mSpace && ((Address) o).mValue == mValue;
        }

        @Override
        public int hashCode()
        {
            return Long.hashCode(mValue) * 31 + mSpace.mPrefix.hashCode();
        }

        @Override
        public String toString()
        {
            String digits = String.format(mSpace.mBits == 64 ? "0x%016X" : "0x%08X", mValue);
            return mSpace.mPrefix.isEmpty() ? digits : mSpace.mPrefix + ":" + digits;
        }
    }
}
