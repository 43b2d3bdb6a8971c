/* Stand-in for the debugger engine's memory map entry (not served): a range and how it may be accessed. */
package com.belbelio.debug.service.memorymap;

import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;

public class MemoryMapEntry
{
    public enum AccessMode
    {
        NO_ACCESS, READ_ONLY, WRITE_ONLY, READ_WRITE
    }

    private final IAddressRange mRange;
    private final AccessMode mAccessMode;

    public MemoryMapEntry(IAddressRange range, AccessMode accessMode)
    {
        mRange = range;
        mAccessMode = accessMode;
    }

    public IAddressRange getAddressRange() throws DebugException
    {
        return mRange;
    }

    public AccessMode getAccessMode() throws DebugException
    {
        return mAccessMode;
    }
}
