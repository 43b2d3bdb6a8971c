/*
 * Converts trace timestamps between raw clock ticks, values relative to a chosen origin, and
 * readable time strings, and passes trace sync events on to registered observers. The clock
 * frequency is read lazily from the trace connection's configuration the first time a conversion
 * needs it, then cached together with the number formats. Setting the origin stores it and pushes
 * it to every observer on the UI thread. An incoming sync event asks each observer that can search
 * for a record to do so, each with its own progress monitor. syncTimestamp goes the other way,
 * reporting an event to the configuration from another thread.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.IConnection;
import com.belbelio.debug.dtsl.ITraceSyncEvent;
import com.belbelio.debug.dtsl.ITraceSyncObserver;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.ITimestampInfo;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.progress.MultipleProgressDialog;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class TraceTimestamps implements ITraceSyncObserver
{
    /**
     * Raw tick value that counts as zero; an offset is the raw value minus this.
     */
    private long mTimestampOrigin = 0L;
    /**
     * Null until readClockFrequency finds timestamp info; once set, it is never read again.
     */
    protected Integer mClockFrequency;
    protected NumberFormat mSecondsFormat;
    protected NumberFormat mMinutesFormat;
    private final ConnectionController mController;
    /**
     * Every add, remove and iteration synchronizes on this set itself.
     */
    HashSet<ITraceTimestampObserver> mObservers;
    
    public TraceTimestamps(ConnectionController controller)
    {
        mController = controller;
        mObservers = new HashSet<ITraceTimestampObserver>();
    }

    public void registerTraceTimestampObserver(ITraceTimestampObserver observer)
    {
        synchronized (mObservers)
        {
           mObservers.add(observer);
        }
    }

    public void deregisterTraceTimestampObserver(ITraceTimestampObserver observer)
    {
        synchronized (mObservers)
        {
           mObservers.remove(observer);
        }
    }

    @Override
    public void notify(final ITraceSyncEvent event)
    {
        // Observers are always called on the UI thread; the event is captured through the final
        // parameter.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mObservers)
                {
                    for (ITraceTimestampObserver observer : mObservers)
                    {
                        // Only observers that report they can find a record are asked, and each
                        // gets a monitor titled with its own title.
                        if (observer.canFindTimestampRecord())
                        {
                            IProgressMonitor monitor = MultipleProgressDialog.createProgressMonitor(MessageFormat.format(TraceTimestamps_LS.TRACE_SYNC_PROGRESS, observer.getTitle()));
                            observer.findTimestampRecord(event.timestamp(), monitor);
                        }
                    }
                }
            }
        });
    }

    private void updateTraceTimestampOrigin(final long offset)
    {
        // Pushes the new origin to every registered observer on the UI thread.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mObservers)
                {
                    for (ITraceTimestampObserver observer : mObservers)
                        observer.setTraceTimestampOrigin(offset);
                }
            }
        });
    }

    @Override
    public String getName()
    {
        return TraceTimestamps_LS.TRACE_SYNC_NAME;
    }

    public synchronized long getTraceTimestampOrigin()
    {
        return mTimestampOrigin;
    }

    /**
     * Stores the origin first, then notifies the observers with the same value.
     */
    public synchronized void setTraceTimestampOrigin(long traceTimestampOrigin)
    {
        mTimestampOrigin = traceTimestampOrigin;
        updateTraceTimestampOrigin(traceTimestampOrigin);
    }

    // generate timestamp string from a timestamp in clock ticks and the clock frequency
    public String getTimestampInSeconds(long timestamp, boolean applyOffset)
    {
        // Loads the frequency and formats if needed. The method returns null when the frequency is
        // unknown or not positive.
        readClockFrequency();
        if (mClockFrequency != null && mClockFrequency > 0)
        {
            // normalize the timestamp value with the origin, whilst retaining the absolute raw timestamp value for sync
            if (applyOffset)
                timestamp = rawTimestampToOffset(timestamp);

            // Example with a frequency of 1,000,000 and an offset of 90,500,000 ticks: 90.5 s
            // takes the minutes branch, giving 1 minute and a 30.5 s remainder, so the result is
            // "01:30.500000" in a locale that uses '.' as the decimal separator.
            double timeInSeconds = (double)timestamp / (double)mClockFrequency;
            if (timeInSeconds < 60)
            {
                return mSecondsFormat.format(timeInSeconds);
            }
            else if (timeInSeconds < 60 * 60)
            {
                long timeInMinutes = (long)(timeInSeconds / 60.0);
                double remainder = timeInSeconds - (timeInMinutes * 60);
                return mMinutesFormat.format(timeInMinutes) + ":" + mSecondsFormat.format(remainder);
            }
            else // over an hour
            {
                // Example: 3725.25 s gives 1 hour, leaving 125.25 s, then 2 minutes, leaving 5.25
                // s, so the result is "01:02:05.250000".
                long hours = (long)(timeInSeconds / 3600.0);
                double remainder = timeInSeconds - hours * 60L * 60L; // what's leftover
                long minutes = (long)(remainder / 60.0);
                remainder -= (double)(minutes * 60L);
                return mMinutesFormat.format(hours) + ":" + mMinutesFormat.format(minutes) + ":" + mSecondsFormat.format(remainder);
            }
        }
        else
            return null;
    }

    private void readClockFrequency()
    {
        // Caches only when every link in the chain is present; otherwise the lookup is tried again
        // on the next call.
        if (mClockFrequency == null && mController != null)
        {
            IConnection connection = mController.getTraceConnection();

            if (connection != null)
            {
                IConfiguration configuration = connection.getConfiguration();
                if (configuration != null)
                {
                    ITimestampInfo timestampInfo = configuration.getTimestampInfo();
                    if (timestampInfo != null)
                    {
                        // A zero value is cached as well; getTimestampInSeconds then returns null
                        // and parseTimestamp rejects time notation.
                        mClockFrequency = timestampInfo.getClockFrequency();

                        // Seconds always show six fraction digits and at least two integer digits,
                        // so 5.25 formats as "05.250000".
                        mSecondsFormat = NumberFormat.getInstance();
                        mSecondsFormat.setMaximumFractionDigits(6);
                        mSecondsFormat.setMinimumFractionDigits(6);
                        mSecondsFormat.setMinimumIntegerDigits(2);

                        mMinutesFormat = NumberFormat.getInstance();
                        mMinutesFormat.setMinimumIntegerDigits(2);
                    }
                }
            }
        }

    }

    /**
     * Return raw timestamp.
     * @param offsetTimestamp offset timestamp
     * @return raw timestamp
     */
    public long offsetToRawTimestamp(long offsetTimestamp)
    {
        // The inverse of rawTimestampToOffset; with origin 1000, offset 250 maps to raw value
        // 1250.
        return offsetTimestamp + mTimestampOrigin;
    }

    /**
     * Return timestamp relative to the origin.
     * @param rawTimestamp raw timestamp
     * @return offset timestamp
     */
    private long rawTimestampToOffset(long rawTimestamp)
    {
        return rawTimestamp - mTimestampOrigin;
    }

    /**
     * Format raw timestamp as either seconds or offset.
     * @param rawTimestamp raw timestamp
     * @param useSeconds true for seconds, false for raw value
     * @return formatted string
     */
    public String formatRawTimestamp(long rawTimestamp, boolean useSeconds)
    {
        String string;

        // The seconds form returns null when no usable frequency is known. The other form is the
        // plain decimal offset, which is negative for values before the origin.
        if (useSeconds)
            string = getTimestampInSeconds(rawTimestamp, true);
        else
            string = Long.toString(rawTimestampToOffset(rawTimestamp));

        return string;
    }

    /**
     * Are we configured with a clock frequency 
     * @return true if a clock frequency is known
     */
    public boolean hasClockFrequency()
    {
        // True even when the cached frequency is zero.
        readClockFrequency();
        if (mClockFrequency != null)
            return true;
        return false;
    }

    /**
     * Parses the string timestamp and returns the value (absolute or relative to origin).
     * @param timestamp string
     * @return long timestamp
     * @exception Exception Any errors encountered in parsing the timestamp string. 
     */
    public Long parseTimestamp(String timestamp) throws Exception
    {
        // Returns ticks without applying the origin. Text with no ':' or '.' is read as a plain
        // integer tick count.
        if (timestamp == null || timestamp.isEmpty())
            throw new Exception(TracePage_LS.INVALID_NO_VALUE);

        if (timestamp.contains(":") || timestamp.contains("."))
        {
            // split drops trailing empty strings but keeps leading ones. So "5:" gives one
            // element, ":30" gives ["", "30"], and ":" alone gives none.
            String[] time_splits = timestamp.split(":");

            readClockFrequency();

            int frequency = 0;
            if (mClockFrequency != null)
                frequency = mClockFrequency;

            if (frequency == 0)
                throw new Exception(TracePage_LS.INVALID_NO_FREQUENCY);

            // Example with a frequency of 1,000,000: "1:30.5" splits into two fields, giving
            // 60,000,000 + 30,500,000 = 90,500,000 ticks.
            switch (time_splits.length)
            {
                case 0:
                    throw new Exception(TracePage_LS.INVALID_NO_VALUE);
                case 1:
                {
                    long result = 0L;

                    if (time_splits[0] != null && !time_splits[0].isEmpty())
                        result = (long)(frequency * Double.parseDouble(time_splits[0]));
                    else
                        throw new Exception(TracePage_LS.INVALID_NO_VALUE);

                    return result;
                }
                case 2:
                {
                    boolean hasValue = false;
                    long result = 0L;
                    if (time_splits[0] != null && !time_splits[0].isEmpty())
                    {
                        hasValue = true;
                        // Hours and minutes go through Long.parseLong, so only the last field may
                        // carry a fraction; "1.5:00" throws NumberFormatException.
                        result += frequency * Long.parseLong(time_splits[0]) * 60L;
                    }
                    if (time_splits[1] != null && !time_splits[1].isEmpty())
                    {
                        hasValue = true;
                        // The cast truncates any fractional tick.
                        result += (long)(frequency * Double.parseDouble(time_splits[1]));
                    }
                    if (!hasValue)
                        throw new Exception(TracePage_LS.INVALID_NO_VALUE);

                    return result;
                }
                case 3:
                {
                    boolean hasValue = false;
                    long result = 0L;
                    if (time_splits[0] != null && !time_splits[0].isEmpty())
                    {
                        hasValue = true;
                        result += frequency * Long.parseLong(time_splits[0]) * 60L * 60L;
                    }
                    if (time_splits[1] != null && !time_splits[1].isEmpty())
                    {
                        hasValue = true;
                        result += frequency * Long.parseLong(time_splits[1]) * 60L;
                    }
                    if (time_splits[2] != null && !time_splits[2].isEmpty())
                    {
                        hasValue = true;
                        result += (long)(frequency * Double.parseDouble(time_splits[2]));
                    }
                    if (!hasValue)
                        throw new Exception(TracePage_LS.INVALID_NO_VALUE);

                    return result;
                }
                // More than two colons is rejected.
                default:
                    throw new Exception(TracePage_LS.INVALID_TOO_MANY_PARAMS);
            }
        }
        else
        {
            // Long.valueOf throws NumberFormatException for non-numeric text.
            return Long.valueOf(timestamp).longValue();
        }
    }

    public void syncTimestamp(final long timestamp)
    {
        // Does nothing when there is no trace connection or configuration.
        IConnection connection = mController.getTraceConnection();
        if (connection != null)
        {
            final IConfiguration configuration = connection.getConfiguration();
            if (configuration != null)
            {
                // The event carries the raw timestamp and is reported from another thread through
                // Task.callOnAnotherThread.
                Task.callOnAnotherThread(new Runnable()
                {
                    @Override public void run()
                    {
                        configuration.reportTraceSyncEvent(new TracePanel.TraceSyncEvent(timestamp));
                    }
                });
            }
        }
    }

}
