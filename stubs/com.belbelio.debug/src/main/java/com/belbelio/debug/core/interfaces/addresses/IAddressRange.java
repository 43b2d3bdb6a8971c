/* Stand-in for the debugger engine's address range (not served): start and end, both inclusive. */
package com.belbelio.debug.core.interfaces.addresses;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IAddressRange
{
    IAddress getStart();

    IAddress getEnd();

    boolean contains(IAddress address);

    boolean overlaps(IAddressRange other) throws AddressFormatException, DebugException;
}
