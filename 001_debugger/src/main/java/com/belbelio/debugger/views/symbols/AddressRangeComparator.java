package com.belbelio.debugger.views.symbols;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;

import java.util.Comparator;

/**
 * Address Range compare class
 */
public final class AddressRangeComparator implements Comparator<IAddressRange> {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(IAddressRange r1, IAddressRange r2) {
		IAddress add1start = r1.getStart();
		IAddress add2start = r2.getStart();
		// Starts that are the same object or hold the same value go on to compare the end.
		if (add1start == add2start || (add1start != null && add2start != null
				&& add1start.getAddress() == add2start.getAddress())) {
			// Starts are the same compare the end
			IAddress add1end = r1.getEnd();
			IAddress add2end = r2.getEnd();
			if (add1end == add2end)
				return 0;
			// A null end sorts after any non-null end. Likewise a null start sorts after any
			// non-null start.
			if (add2end == null)
				return -1;
			if (add1end == null)
				return 1;
			return Long.compare(add1end.getAddress(), add2end.getAddress());
		} else {
			// Starts are different, compare the start
			if (add2start == null)
				return -1;
			if (add1start == null)
				return 1;
			return Long.compare(add1start.getAddress(), add2start.getAddress());
		}
	}
}
