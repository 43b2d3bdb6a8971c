package com.belbelio.debugger.model;

import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Location;

/**
 *  A variable that is being transferred into the expression view.  This is a snap shot
 *  of a value tree value at the point and time of being sent to the expression view.
 *
 */
public class ValueTransfer {
	/**
	 * Only the references given to the constructor are held.
	 */
	private IValue mValue;
	private Location mLocation;
	private String mName;

	public ValueTransfer(IValue value, Location location, String name) {
		mValue = value;
		mLocation = location;
		mName = name;
	}

	public IValue getValue() {
		return mValue;
	}

	public Location getLocation() {
		return mLocation;
	}

	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		// Lists show the name. A null name gives null here.
		return getName();
	}
}
