package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debugger.plugin.DebuggerPlugin;

/*
 * A fragment of memory. The address is absolute in the target system.
 * The size of the fragment is taken from the address range of the
 * underlying memory block.
 */
public class MemoryFragment {

    private IMemoryBlock mData;

    public MemoryFragment(IMemoryBlock data) {
        mData = data;
    }

    public IAddress getAddress() {
        return mData.getAddressRange().getStart();
    }

    public byte[] getBytes() {
        return mData.getBytes();
    }

    /**
     * The range is inclusive, so 0x1000 to 0x10FF gives 256. A format error yields 0, and
     * lookupFragment then never matches this fragment.
     */
    public int getLength() {
        IAddressRange r = mData.getAddressRange();
        try {
            return (int) (r.getEnd().offsetFrom(r.getStart()) + 1);
        } catch (AddressFormatException e) {
            DebuggerPlugin.log(e);
        }
        return 0;
    }

    @Override
    public String toString() {
        if (mData == null) {
            return "no data";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getAddress()).append(":").append(getLength());
        return sb.toString();
    }

}
