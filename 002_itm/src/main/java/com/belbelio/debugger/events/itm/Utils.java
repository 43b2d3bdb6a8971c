/*
 * Bit helpers for int values: bit tests a single bit, field extracts bits high..low shifted down,
 * and mask builds those same bits in place.
 */
package com.belbelio.debugger.events.itm;

/**
 * Simple utility class for bit and field operations.
 *
 */
public class Utils {

	protected static final boolean bit(final int bit, final int data) {
		if ((data & (1 << bit)) != 0) {
			return true;
		} else {
			return false;
		}
	}

	protected static final int field(final int high, final int low, final int data) {
		// For example, field(6, 0, 0xC5) keeps the low seven bits and gives 0x45.
		return ((data >> low) & ~(0xffffffff << (high - low + 1)));
	}

	protected static final int mask(final int high, final int low) {
		return ~(0xffffffff << (high - low + 1)) << low;
	}
}
