/*
 * Finds where a given timestamp lies in the captured trace by bisecting byte offsets and reading
 * the first decoded timestamp at each probe, then asks the model's pager for the page at that
 * offset. It takes its own processor from the model at construction, and dispose releases it.
 * search is the entry point and reports progress through a SubMonitor.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BinaryTimestampSearch
{
    private long mTimestamp;
    private AbstractEventModel mModel;
    Pager mPager;
    private EventProcessor mProcessor;

    public BinaryTimestampSearch(long timeStamp, AbstractEventModel model)
    {
        mTimestamp = timeStamp;
        mModel = model;
        mProcessor = mModel.getProcessor();
    }

    public void dispose()
    {
        mProcessor.dispose();
    }

    public void search(IProgressMonitor monitor) throws DTSLException
    {
        EventTraceSourceData dataSource = mModel.getDataSource();
        if (dataSource == null)
            return;
        // Calculate the max offset to start the search from
        long maxOffset = dataSource.getCaptureSize();

        // Progress totals 100 units and each probe uses a child of 5.
        SubMonitor sm = SubMonitor.convert(monitor, BinaryTimestampSearch_LS.TIMESTAMP_SEARCH_PROGRESS_MESSAGE, 100);
        // Look for the record
        long offsetFound = binarySearch(mTimestamp, 0, maxOffset, sm);
        // Request the Page
        if (offsetFound >= 0)
            mModel.getPager().requestPageByTimestamp(offsetFound, mTimestamp, monitor);
    }

    /**
     * Whatever the names say, maxOffset is the low bound and offset the high bound. Returns -1 if
     * the range is inverted or the search is cancelled, and the low bound once the range is 32768
     * bytes or less. Otherwise it probes the midpoint, e.g. range 0..100000 probes 50000: no
     * timestamp there or a target earlier than it narrows to the lower half, a later target to the
     * upper half, and an equal one returns the midpoint.
     */
    private long binarySearch(long timeStamp, long maxOffset, long offset, SubMonitor sm) throws DTSLException
    {
        if (offset < maxOffset || sm.isCanceled())
        {
            return -1;
        }
        else
        {
            if ((offset - maxOffset) <= 32768L)
            {
                return maxOffset;
            }
            else
            {
                // Midpoint between the two offsets
                long newOffset = maxOffset + ((offset - maxOffset) / 2);
                // Read the timestamp from the midpoint
                long tmst = readTimestamp(newOffset, offset, sm.newChild(5));
                if (tmst == 0) // Read returned no value do another search in between maxOffset and the new offset
                {
                    return binarySearch(timeStamp, maxOffset, newOffset, sm);
                }
                long result = TraceDecoderAbstract.compareTimestamps(timeStamp, tmst);
                if (result < 0) // Look in the lower half
                {
                    return binarySearch(timeStamp, maxOffset, newOffset, sm);
                }
                else if (result > 0) // Look in the greater half
                {
                    return binarySearch(timeStamp, newOffset, offset, sm);
                }
                else
                {
                    return newOffset;
                }
            }
        }
    }

    /**
     * Reads forward from maxOffset with a growing window until a positive timestamp appears or the
     * window reaches offset. Pass k adds 2^k × 32768 bytes, so the window is 65536, then 196608,
     * then 458752, clipped to offset − maxOffset. Returns 0 when cancelled or when no timestamp is
     * found.
     */
    private long readTimestamp(long maxOffset, long offset, SubMonitor monitor) throws DTSLException
    {
        long tmstamp = 0;
        // Keep reading towards the provided record index until a timestamp is found
        int bufferSize = 0;
        int multiplicationFactor = 0;
        try
        {
            do
            {
                if (monitor.isCanceled())
                    return 0;

                // Adjust the buffer size to read
                multiplicationFactor++;
                bufferSize += ((Math.pow(2, multiplicationFactor) * 32768.0));
                if ((maxOffset + bufferSize) > offset)
                {
                    bufferSize = (int)(offset - maxOffset);
                }
                Pager.EventFilter filter = mProcessor.getEventFilter();
                filter.setRecordsToShow(Integer.MAX_VALUE);
                mProcessor.process(maxOffset, filter, bufferSize, monitor);
                tmstamp = filter.getFirstTimestamp();
                // Only a positive value counts as found; 0 is what binarySearch treats as no
                // value.
                if (tmstamp > 0)
                {
                    return tmstamp;
                }
            }
            while ((maxOffset + bufferSize) < offset);
        }
        finally
        {
            // Runs whether a timestamp was found, none was, or processing threw.
            monitor.worked(100);
        }
        return 0;
    }
}
