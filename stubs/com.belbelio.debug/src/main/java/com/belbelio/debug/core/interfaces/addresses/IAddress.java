/* Stand-in for the debugger engine's address (not served): a value in an address space. */
package com.belbelio.debug.core.interfaces.addresses;

import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;

public interface IAddress extends Comparable<IAddress>
{
    long getAddress();

    IAddressSpace getAddressSpace();

    IAddress addOffset(long offset);

    long offsetFrom(IAddress base) throws AddressFormatException;

    int getSizeInBits();

    @Override
    int compareTo(IAddress other);
}
