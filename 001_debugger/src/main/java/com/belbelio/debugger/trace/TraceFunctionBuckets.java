/*
 * Collects one function's trace instructions into buckets keyed by instruction index divided by
 * the bucket size. SINGLE buckets store an instruction kind, and other sizes store packed
 * instruction and memory-access counts. Ordering by total makes the busiest functions sort first.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;

import gnu.trove.TIntIntHashMap;

/**
 * Class to tie a function to a distribution of trace data
 */
public class TraceFunctionBuckets implements Comparable<TraceFunctionBuckets>
{
	private TraceFunction mFunction;
	private BucketSize mBucketSize;

	private TIntIntHashMap mBuckets = new TIntIntHashMap();
	private int mTotal;

	public TraceFunctionBuckets(TraceFunction function, BucketSize size)
	{
		mFunction = function;
		mBucketSize = size;
	}

	public TraceFunction getFunction()
	{
		return mFunction;
	}

	public BucketSize getBucketSize()
	{
		return mBucketSize;
	}

	public int getTotalInstructions()
	{
		return mTotal;
	}

	public int getInstructionsForBucket(int bucket)
	{
		// Trove returns 0 for a bucket never filled, which matches the NONE ordinal or an empty
		// count.
		return mBuckets.get(bucket);
	}

	public void add(TraceInstructionRecord record)
	{
		if (record.isCanceled())
			return;

		++mTotal;

		// For example, index 37 with a bucket size of 8 falls in bucket 4.
		int index = record.getIndex() / mBucketSize.getSize();

		if (mBucketSize == BucketSize.SINGLE)
		{
			int value;

			if (record.isBranch())
				value = SingleBucketType.BRANCH.ordinal();
			else if (record.isMemoryAccess())
				value = SingleBucketType.MEMORY.ordinal();
			else
				value = SingleBucketType.OTHER.ordinal();

			// Stores the SingleBucketType ordinal; a later record with the same index replaces the
			// earlier kind.
			mBuckets.put(index, value);
		}
		else
		{
			// Combined Histograms
			// The upper 16 bits count memory accesses, the lower 16 bits count instructions
			int value = (record.isMemoryAccess() && !record.isFailed()) ? 0x10001 : 0x1;
			// Three instructions, one a successful memory access, give 0x10003: one access above
			// and three instructions below.
			mBuckets.adjustOrPutValue(index, value, value);
		}
	}

	@Override
	public int compareTo(TraceFunctionBuckets other)
	{
		// Larger totals sort first; equal totals fall back to the function's own ordering.
		if (mTotal > other.mTotal)
			return -1;
		else if (mTotal < other.mTotal)
			return 1;

		return mFunction.compareTo(other.mFunction);
	}
}
