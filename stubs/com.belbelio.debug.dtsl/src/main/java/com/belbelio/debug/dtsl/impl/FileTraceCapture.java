/* Stand-in for the maker's DTSL device-access layer (not served): a trace capture device whose sources' bytes come from files. A capture holds
 * what the files hold if a core ran while it was active, else nothing; it stops when the core halts (the engine
 * stand-in reports both: coreRuns). A file longer than the buffer (max_size bytes) wraps it, so that its last max_size
 * bytes remain. Stream -1 is the raw capture: the sources' bytes, source after source, in CoreSight formatter frames.
 * Settings, from the capture dictionary of the configuration script: name, max_size, auto_start, and its sources (see
 * TraceSource). */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener;
import com.belbelio.debug.dtsl.ITraceSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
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
        boolean known = streamID == -1;
        for (TraceSource s : mSources)
            known |= s.getStreamID() == streamID;
        if (!known)
            throw new DTSLException(mName + ": no trace source has stream " + streamID);
        final byte[] data = streamID == -1 ? frames() : mCaptured.getOrDefault(streamID, new byte[0]);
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

    /**
     * The captured bytes in 16-byte frames: bytes 0-14 hold data, and at even positions also stream IDs (ID << 1 | 1;
     * a data byte there keeps its bit 0 in byte 15, whose bit n belongs to byte 2n); an ID that falls on an odd
     * position goes to the even byte before it with its bit in byte 15 set, so that the next byte is still the old
     * stream's. The last frame is filled up with stream 0 (no source).
     */
    private byte[] frames()
    {
        List<Integer> items = new ArrayList<Integer>(); // data bytes, and stream IDs as -1 - ID
        for (Map.Entry<Integer, byte[]> e : new TreeMap<Integer, byte[]>(mCaptured).entrySet())
        {
            if (e.getValue().length > 0)
                items.add(-1 - e.getKey());
            for (byte b : e.getValue())
                items.add(b & 0xFF);
        }
        items.add(-1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[16];
        for (int i = 0, slot = 0; i < items.size() || slot != 0; i++)
        {
            int item = i < items.size() ? items.get(i) : 0;
            if (slot % 2 == 1 && item < 0)
            {
                frame[slot] = (byte) (frame[slot - 1] | (frame[15] >> (slot / 2) & 1));
                frame[slot - 1] = (byte) ((-1 - item) << 1 | 1);
                frame[15] |= 1 << (slot / 2);
            }
            else if (item < 0)
                frame[slot] = (byte) ((-1 - item) << 1 | 1);
            else
            {
                frame[slot] = (byte) (slot % 2 == 1 ? item : item & 0xFE);
                frame[15] |= slot % 2 == 0 ? (item & 1) << (slot / 2) : 0;
            }
            if (++slot == 15)
            {
                out.write(frame, 0, 16);
                frame = new byte[16];
                slot = 0;
            }
        }
        return out.toByteArray();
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
