/* Stand-in for the debugger engine's address space (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.memory.MemoryTableProperties;

public interface IAddressSpace extends Comparable<IAddressSpace>
{
    IAddress createAddress(long address) throws DebugException;

    IAddress createAddress(int address) throws DebugException;

    /** Parses a number (0x hex or decimal), with or without the ":" after the prefix. */
    IAddress createAddress(String address) throws DebugException;

    String getAddressPrefix();

    IAddress getZeroAddress();

    IAddress getMaxAddress();

    MemoryTableProperties defaultMemoryProperties();
}
