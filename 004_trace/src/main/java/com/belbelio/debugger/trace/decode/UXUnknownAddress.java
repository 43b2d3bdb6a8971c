package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;

import java.util.HashMap;

/** 
 * Single <code>IAddress</code> that stands for an unknown address value
 * in a particular IAddressSpace. One instance is handed out per address space.
 */
public class UXUnknownAddress implements IAddress {
	
	/**
	 * @param space An <code>IAddressSpace</code>.
	 * @return One single instance of this class for the given address space.
	 **/
	public static UXUnknownAddress getAddress(IAddressSpace space) {
		// One instance is created lazily per space and cached; entries are never removed, so
		// repeated calls return the same object.
		UXUnknownAddress addr = sCache.get(space);
		if (addr == null) {
			addr = new UXUnknownAddress(space);
			sCache.put(space, addr);
		}
		return addr;
	}
	
	// Constructor.
	private UXUnknownAddress(IAddressSpace space) {
		mAddressSpace = space;
	}

	// Inherited.
	@Override
	public int compareTo(IAddress obj) {
		// Use the zero address from our space to compare.
		return mAddressSpace.getZeroAddress().compareTo(obj);
	}

	@Override
	public long getAddress() {
		// This value matches the zero address that compareTo and getSizeInBits borrow from the
		// space.
		return 0L; // Not a valid address.
	}

	@Override
	public IAddressSpace getAddressSpace() {
		return mAddressSpace;
	}

	/**
	 * Offsetting an unknown address is still unknown, so the same cached instance is returned.
	 */
	@Override
	public IAddress addOffset(long offset) {
		return this;
	}

	@Override
	public long offsetFrom(IAddress base) throws AddressFormatException {
		return 0L;
	}

	@Override
	public int getSizeInBits() {
		// Use the zero address from our space to get size.
		return mAddressSpace.getZeroAddress().getSizeInBits();
	}

    @Override
    public String toString() {
    	// The space name followed by "?" marks the unknown value.
    	return getAddressSpace().toString() + "?"; //$NON-NLS-1$
    }
   
    private final IAddressSpace mAddressSpace;
    private static final HashMap<IAddressSpace, UXUnknownAddress> sCache = new HashMap<IAddressSpace, UXUnknownAddress>();
}
