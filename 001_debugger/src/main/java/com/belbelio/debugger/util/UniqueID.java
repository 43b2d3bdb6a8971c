/*
 * Identifies something by two non-negative longs, one from the nanosecond clock and one random,
 * and round-trips through a base-36 "time:random" string that toString writes and the string
 * constructor parses; equality and hashing use both parts.
 */
package com.belbelio.debugger.util;

import java.util.Random;

public class
UniqueID
{
	
	private static final Random RANDOM;
	
	static {
		RANDOM = new Random();
	}
	
	private final long mTimeStamp;
	private final long mRandom;

	public
	UniqueID()
	{
		// Masking clears the sign bit, so both parts stay non-negative and their base-36 text
		// never has a minus sign.
		mTimeStamp = System.nanoTime() & 0x7fffffffffffffffL;
		mRandom = RANDOM.nextLong() & 0x7fffffffffffffffL;
	}

	public
	UniqueID(String uniqueID) throws NumberFormatException
	{
		int colon = uniqueID.indexOf(':');
		// Requires a colon with at least one character after it; e.g. "ab:1" has colon 2 and limit
		// 2, so it passes, while "ab:" fails.
		if (colon == -1 || colon > uniqueID.length() - 2)
			throw new NumberFormatException();

		mTimeStamp = Long.parseLong(uniqueID.substring(0, colon), 36);
		mRandom = Long.parseLong(uniqueID.substring(colon + 1), 36);
	}

	@Override
	public final boolean
	equals(Object obj)
	{
		if (obj == this)
			return true;
		else if (obj instanceof UniqueID) {
			UniqueID other = (UniqueID)obj;
			
			if (mTimeStamp == other.mTimeStamp && mRandom == other.mRandom)
				return true;
		}

		return false;
	}

	@Override
	public final int
	hashCode()
	{
		return (int)(mTimeStamp ^ (mTimeStamp >>> 32)) ^ (int)(mRandom ^ (mRandom >>> 32));
	}

	@Override
	public final String
	toString()
	{
		StringBuilder sb = new StringBuilder(Long.toString(mTimeStamp, 36));
		sb.append(':').append(Long.toString(mRandom, 36));
		return sb.toString();
	}
	
}
