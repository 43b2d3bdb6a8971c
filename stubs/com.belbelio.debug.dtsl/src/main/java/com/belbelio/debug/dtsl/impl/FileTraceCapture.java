/* Stand-in for the maker's DTSL device-access layer (not served): a trace capture device whose sources' bytes come from files. A capture holds
 * what the files hold if a core ran while it was active, else nothing; it stops when the core halts (the engine
 * stand-in reports both: coreRuns). A file longer than the buffer (max_size bytes) wraps it, so that its last max_size
 * bytes remain. Settings, from the capture dictionary of the configuration script: name,
 * max_size, auto_start, and its sources (see TraceSource). */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener;
import com.belbelio.debug.dtsl.ITraceSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTraceCapture implements ITraceCapture
{
    private final String mName;
    private final long mMaxSize;
    private final boolean mAutoStart;
    private List<TraceSource> mSources;
    private final List<ITraceListener> mListeners = new CopyOnWriteArrayList<ITraceListener>();
    /** The captured bytes of each source, by stream ID. */
    private final Map<Integer, byte[]> mCaptured = new HashMap<Integer, byte[]>();
    private boolean mWrapped;
    private boolean mActive;
    private int mPostTriggerCaptureSize = -1;
    /** The active captures, and whether a core has run since this one started. */
    private static final Set<FileTraceCapture> ACTIVE = ConcurrentHashMap.newKeySet();
    private volatile boolean mCoreRan;

    FileTraceCapture(String name, long maxSize, boolean autoStart, List<TraceSource> sources)
    {
        mName = name;
        mMaxSize = maxSize;
        mAutoStart = autoStart;
        mSources = sources;
    }

    /** Takes the sources of the configuration changed since. */
    synchronized void setSources(List<TraceSource> sources)
    {
        mSources = sources;
    }

    /** A simulated core runs, or halts: the active captures take their files' trace, and stop once it ran. */
    public static void coreRuns(boolean running)
    {
        for (FileTraceCapture capture : ACTIVE)
        {
            if (running)
                capture.mCoreRan = true;
            else if (capture.mCoreRan)
                capture.stop();
        }
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public synchronized Collection<ITraceSource> getTraceSources()
    {
        return new ArrayList<ITraceSource>(mSources);
    }

    @Override
    public synchronized ITraceSource getDeviceTraceSource(String deviceName)
    {
        for (TraceSource s : mSources)
        {
            if (deviceName != null && deviceName.equals(s.getDevice()))
                return s;
        }
        return null;
    }

    @Override
    public void start()
    {
        synchronized (this)
        {
            if (mActive)
                return;
            mActive = true;
            mCoreRan = false;
            ACTIVE.add(this);
        }
        for (ITraceListener l : mListeners)
            l.traceStarted(this);
    }

    @Override
    public void stop()
    {
        List<String> problems = new ArrayList<String>();
        long size;
        synchronized (this)
        {
            if (!mActive)
                return;
            mActive = false;
            ACTIVE.remove(this);
            mCaptured.clear();
            mWrapped = false;
            for (TraceSource s : mSources)
            {
                if (mCoreRan && s.isEnabled() && s.getFile() != null)
                {
                    try
                    {
                        mCaptured.put(s.getStreamID(), read(s.getFile()));
                    }
                    catch (IOException e)
                    {
                        problems.add(s.getName() + ": " + e.getMessage());
                    }
                }
            }
            size = captureSize();
        }
        for (ITraceListener l : mListeners)
        {
            for (String p : problems)
                l.message(this, ITraceListener.MessageLevel.WARNING, p);
            l.traceStopped(this, ITraceListener.StopReason.USER, size);
        }
    }

    private byte[] read(String file) throws IOException
    {
        try (RandomAccessFile f = new RandomAccessFile(file, "r"))
        {
            long length = f.length();
            long start = Math.max(0, length - mMaxSize);
            mWrapped |= start > 0;
            byte[] data = new byte[(int) (length - start)];
            f.seek(start);
            f.readFully(data);
            return data;
        }
    }

    @Override
    public synchronized boolean isActive()
    {
        return mActive;
    }

    @Override
    public boolean getAutoStartTraceOnConnect()
    {
        return mAutoStart;
    }

    @Override
    public synchronized void clearTrace()
    {
        mCaptured.clear();
        mWrapped = false;
    }

    private long captureSize()
    {
        long size = 0;
        for (byte[] data : mCaptured.values())
            size = Math.max(size, data.length);
        return size;
    }

    @Override
    public synchronized long getCaptureSize()
    {
        return captureSize();
    }

    @Override
    public synchronized long getNewCaptureSize()
    {
        return captureSize();
    }

    @Override
    public long getMaxCaptureSize()
    {
        return mMaxSize;
    }

    @Override
    public synchronized boolean hasWrapped()
    {
        return mWrapped;
    }

    @Override
    public boolean hasPersistentTrace()
    {
        return false;
    }

    /** No trigger is seen in trace read from files. */
    @Override
    public long getTriggerPosition()
    {
        return -1;
    }

    @Override
    public synchronized int getPostTriggerCaptureSize()
    {
        return mPostTriggerCaptureSize;
    }

    @Override
    public synchronized void setPostTriggerCaptureSize(int size)
    {
        mPostTriggerCaptureSize = size;
    }

    @Override
    public synchronized ISourceReader borrowSourceReader(String clientName, int streamID) throws DTSLException
    {
        boolean known = false;
        for (TraceSource s : mSources)
            known |= s.getStreamID() == streamID;
        if (!known)
            throw new DTSLException(mName + ": no trace source has stream " + streamID);
        final byte[] data = mCaptured.getOrDefault(streamID, new byte[0]);
        return new ISourceReader()
        {
            @Override
            public long read(long position, long size, byte[] buffer, long[] actualPosition)
            {
                int from = (int) Math.min(Math.max(position, 0), data.length);
                int count = (int) Math.min(Math.min(size, buffer.length), data.length - from);
                System.arraycopy(data, from, buffer, 0, count);
                if (actualPosition != null && actualPosition.length > 0)
                    actualPosition[0] = from;
                return count;
            }
        };
    }

    @Override
    public void returnSourceReader(ISourceReader reader)
    {
        // Readers hold only the captured bytes.
    }

    @Override
    public void addTraceListener(ITraceListener listener)
    {
        mListeners.add(listener);
    }

    @Override
    public void removeTraceListener(ITraceListener listener)
    {
        mListeners.remove(listener);
    }
}
