/*
 * Pairs an enumeration name with its number. Ordering, equality and hashing all use both parts, so
 * two names for one number stay distinct.
 */
package com.belbelio.debugger.text;

/**
 * One named value of an enumeration. Values sort by number, then by name, so EnumDataFormat can
 * keep its list in numeric order.
 */
public class EnumValue implements Comparable<EnumValue> {

	private final String mName;
	private final long mValue;

	public EnumValue(String name, long value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public long getValue() {
		return mValue;
	}

	@Override
	public int compareTo(EnumValue other) {
		// The number decides first: (B, 1) sorts before (A, 2), and (A, 2) sorts before (B, 2).
		int result = Long.compare(mValue, other.mValue);
		return result != 0 ? result : mName.compareTo(other.mName);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EnumValue && compareTo((EnumValue) obj) == 0;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mValue) ^ mName.hashCode();
	}

	@Override
	public String toString() {
		return mName;
	}
}
