/*
 * Sampling ratios from 10000 down to 1, each shown as, for example, "1000:1".
 */
package com.belbelio.debugger.trace;

public enum BucketSize
{
		PER_10000(10000), PER_1000(1000), PER_100(100), PER_10(10), SINGLE(1);

	private int mSize;

	BucketSize(int size)
	{
		mSize = size;
	}

	public int getSize()
	{
		return mSize;
	}

	@Override
	public String toString()
	{
		return String.format("%d:1", getSize());
	}
}
