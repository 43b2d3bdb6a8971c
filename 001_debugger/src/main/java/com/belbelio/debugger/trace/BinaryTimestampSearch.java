/*
 * Finds the place in a captured trace whose timestamp matches a target and decodes instructions
 * from there. search() aligns the capture size down to 8 bytes and bisects that byte range. At
 * each step readTimestamp reads the timestamp at the midpoint, and compareTimestamps decides which
 * half to keep, until the range is 4 KB or less or the timestamps are equal. readTrace then turns
 * the range into 32 KB chunk numbers, gets a lower-bound index from findTimestamp and runs
 * ProcessTraceCommand with the filters applied. Every command blocks on get(); any exception is
 * logged and gives null.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;
import com.belbelio.debugger.trace.decode.TraceFilter;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;

public class BinaryTimestampSearch
{
	/**
	 * Byte offsets of the searched range, set by search() before bisection starts.
	 */
	private long mStart;
	private long mEnd;

	private final UXContext mUXContext;

	private final long mTimestamp;

	private final IProgressMonitor mProgressMonitor;
	/**
	 * Shared parent of 200 ticks; bisection steps, widened reads and the final read each draw
	 * child monitors from it.
	 */
	private final SubMonitor mSubMonitor;

	private ConnectionController mController;
	/**
	 * Passed to ProcessTraceCommand, and used to round the skipped-instruction count down to a
	 * multiple of itself.
	 */
	private int mCount;
	/**
	 * Read once at construction; it clamps widened reads and marks a result as END.
	 */
	private long mCaptureSize;

	private Set<TraceFilter> mFilters;

	public BinaryTimestampSearch(UXContext uxContext, Set<TraceFilter> filters, long timestamp, int count,
			IProgressMonitor progressMonitor)
	{
		mUXContext = uxContext;
		mFilters = filters;
		mTimestamp = timestamp;
		mProgressMonitor = progressMonitor;
		mSubMonitor = SubMonitor.convert(mProgressMonitor, BinaryTimestampSearch_LS.TIMESTAMP_SEARCH_PROGRESS_MESSAGE, 200);
		mController = uxContext.getController();
		mCount = count;

		final ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(uxContext);

		mCaptureSize = mController.getTraceController().getCaptureSize(traceCapture);
	}

	public TraceResults search()
	{
		try
		{
			mStart = 0L;

			// For example, a size of 100003 gives an end of 100000.
			mEnd = mCaptureSize & ~0x7L; // align down to 8 bytes

			return binarySearch(mStart, mEnd);
		}
		catch (Exception e)
		{
			DebuggerPlugin.log(e);

			return null;
		}
		finally
		{
			// Closes the caller's monitor whether the search succeeded, returned null or threw.
			mProgressMonitor.done();
		}
	}

	private TraceResults readTrace(long upperIndex, long lowerIndex, IProgressMonitor monitor)
			throws InterruptedException, ExecutionException, DTSLException
	{
		// With offsets 70000 and 73000 this gives chunk 2, and maxChunks is (3000 / 32768) + 1 =
		// 1, so chunks covering 65536..98304 are searched.
		final int chunkIndex = (int) (upperIndex / 32768L);
		int index = -1;
		final int maxChunks = (int) (((lowerIndex - upperIndex) / 32768L) + 1);
		try
		{
			monitor.beginTask(BinaryTimestampSearch_LS.READING_TRACE, maxChunks);
			index = findTimestamp(chunkIndex, maxChunks, mSubMonitor.newChild(1));
		}
		finally
		{
			monitor.done();
		}

		// Cancellation is checked only after the search has finished, and it discards whatever was
		// found.
		if (monitor.isCanceled())
		{
			return null;
		}

		TraceResults results = new TraceResults(null);

		results.mInstructionsSkipped = 0L;
		results.mChunkIndex = chunkIndex;

		// A negative index means no lower bound was found; that is accepted only when the range
		// reaches the start or the end of the capture.
		if (index < 0)
		{
			if (upperIndex == 0L)
			{
				results.setIndexPresentationType(IndexPresentationType.START);
			}
			else if (lowerIndex == mCaptureSize)
			{
				results.setIndexPresentationType(IndexPresentationType.END);
			}
			else
			{
				// we are unable to find the lower index,
				// but weren't searching the whole range either - give up
				return null;
			}
		}
		else
		{
			results.setIndexPresentationType(IndexPresentationType.MIDDLE);
			// For example, index 1234 with mCount 100 gives 1200 instructions skipped.
			results.mInstructionsSkipped = index - (index % mCount);
		}

		final Commands commands = mController.commands(false, false);

		final ProcessTraceCommand command = new ProcessTraceCommand(results, mCount, mUXContext);

		// Waits for the command and takes the object it returns in place of the local results.
		results = commands.execute(command).get();
		results.applyFilters(mFilters);

		return results;
	}

	private int findTimestamp(int chunk, int numChunks, IProgressMonitor monitor)
			throws InterruptedException, ExecutionException
	{
		final Commands commands = mController.commands(false, false);

		// Chunk numbers are turned back into byte offsets, so the searched range always covers
		// whole 32 KB chunks.
		final long lower = chunk * 32768L;
		final long upper = lower + (numChunks * 32768L);

		final TraceSearchCommand command = new TraceSearchCommand(mUXContext, lower, upper, false, monitor, mTimestamp);

		commands.execute(command).get();

		int index = command.getLowerBoundIndex();

		return index;
	}

	private long readTimestamp(long upper, long lower, IProgressMonitor monitor) throws InterruptedException, ExecutionException
	{
		final Commands commands = mController.commands(false, false);
		final TraceSearchCommand command = new TraceSearchCommand(mUXContext, upper, lower, true, monitor, 0L);
		commands.execute(command).get();

		// The timestamp comes from getTimestampFound, not from a lower-bound index.
		return command.getTimestampFound();
	}

	private TraceResults binarySearch(long upperIndex, long lowerIndex) throws DebugException, InterruptedException,
			ExecutionException, DTSLException
	{
		// An empty or inverted range ends this branch of the search with null.
		if (lowerIndex <= upperIndex)
		{
			return null;
		}

		// For small ranges, up to 10 reads are tried, each widened by another 8 KB on both sides;
		// i = 0 reads the range exactly as given.
		if (lowerIndex - upperIndex <= 4*1024)
		{
			for (int i = 0; i < 10; ++i)
			{
				// For example, at i = 2 a start of 50000 becomes 50000 - 16384 = 33616, but never
				// less than 0.
				final long lower = Math.max(0, upperIndex - ((8 * 1024) * i));
				final long upper = Math.min(mCaptureSize, lowerIndex + ((8 * 1024) * i));

				final TraceResults results = readTrace(lower, upper, mSubMonitor.newChild(10));

				if (results != null)
					return results;
			}

			return null;
		}

		final long mid = upperIndex + (lowerIndex - upperIndex) / 2;
		long foundtimestamp;

		foundtimestamp = readTimestamp(mid, lowerIndex, mSubMonitor.newChild(5));

		// A negative result keeps the first half and a positive one the second; equal timestamps
		// decode from mid.
		final long result = TraceDecoderAbstract.compareTimestamps(mTimestamp, foundtimestamp);

		if (result < 0)
		{
			return binarySearch(upperIndex, mid);
		}

		if (result > 0)
		{
			return binarySearch(mid, lowerIndex);
		}

		return readTrace(mid, lowerIndex, mSubMonitor.newChild(100));
	}

}
