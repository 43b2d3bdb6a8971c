/* Stand-in for the debugger engine's block of memory read from the target (not served). */
package com.belbelio.debug.service.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddressRange;

public interface IMemoryBlock
{
    IAddressRange getAddressRange();

    byte[] getBytes();
}
