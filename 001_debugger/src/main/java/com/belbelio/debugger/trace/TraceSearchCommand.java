/*
 * Scans a captured trace from a start buffer position up to an end position, looking for a
 * timestamp record, while reporting progress to an Eclipse progress monitor. execute sets up a
 * decoder and a reader positioned at mStart, then runs the decode and hands itself to the decoder
 * as the receiver of decoded records. addTraceRecord counts indexed instructions, advances
 * progress and throws stop exceptions to end decoding early. Callers read the found timestamp, the
 * instruction count and the lower-bound index once execute returns.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;
import com.belbelio.debugger.trace.decode.TraceReaderDTSLSource;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeCanceledByUserException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeNoMoreNeededException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class to perform a trace search
 */
public class TraceSearchCommand extends AbstractTraceCommand
{
    private final long mStart;
    private final long mEnd;
    private final IProgressMonitor mProgressMonitor;
    private boolean mStopOnFirstTimestamp;
    private long mTimestampFound;
    private final long mTimestamp;
    private int mLowerBoundIndex;
    private int mInstructionCount;
    private TraceReaderDTSLSource mReader;
    private int mProgress;
    
    static final int BUFFER_LIMIT = 8192;

    public TraceSearchCommand(UXContext context, long start, long end, boolean stopOnFirstTimestamp, IProgressMonitor monitor, long timestamp)
    {
        super(false, false, false, context);
        mProgressMonitor = monitor;
        mStart = start;
        mEnd = end;
        mStopOnFirstTimestamp = stopOnFirstTimestamp;
        mTimestamp = timestamp;
        setName("trace search"); //$NON-NLS-1$
    }
    
    public long getTimestampFound()
    {
        return mTimestampFound;
    }

    @Override
    protected TraceResults execute() throws DebugException
    {
        initialize();
        mProgressMonitor.beginTask(TraceSearchCommand_LS.TIMESTAMP_SEARCH_PROGRESS_MESSAGE, 100);
        // -1 remains the lower bound when no timestamp earlier than the target is seen before
        // decoding ends.
        mLowerBoundIndex = -1;
        mInstructionCount = 0;

        IARMCoreTraceSource traceSource = getTraceSource();
        try
        {
            TraceDecoderAbstract decoder = TraceDecoderAbstract.create(this);
            if(decoder.needsPC())
            {
                // decoder wants to know start position
                long traceBufferSize = mController.getTraceController().getCaptureSize(mTraceCapture);
                // The decoder gets a starting PC only when the capture holds data at least up to
                // mEnd; otherwise it runs without one.
                if(traceBufferSize >=  mEnd)
                    decoder.setPC(findCurrentInstruction(mUXContext));
            }
            mProgress = 0;
            mReader = new TraceReaderDTSLSource(mStart, traceSource, mTraceCapture);
            decoder.decodeTrace(mReader, this);
        }
        catch (Throwable e) {
            DebuggerPlugin.log(e);
        }
        finally
        {
            // Tops the monitor up to the full 100 units whatever progress addTraceRecord reported,
            // including after an error or an early stop.
            mProgressMonitor.worked(100 - mProgress);
            mProgressMonitor.done();
        }
        
        mTraceResults.mTraceSource = traceSource;
        mTraceResults.finish();
        return mTraceResults;
    }


    public void addTraceRecord(TraceRecord r) throws TraceDecodeStopException
    {
        if (mProgressMonitor.isCanceled())
        {
            throw new TraceDecodeCanceledByUserException();
        }

        long bufferPosition = mReader.getApproximateBufferPosition();

        if (bufferPosition > mEnd)
        {
            throw new TraceDecodeNoMoreNeededException();
        }

        // Progress is the percentage of the mStart to mEnd span reached so far: with mStart 0,
        // mEnd 1000 and position 250 it is 25. Only the increase over the last report goes to the
        // monitor, so a position that moves backwards reports nothing.
        int newProgress = (int)(100 * (bufferPosition - mStart) / (mEnd - mStart));
        int work = newProgress - mProgress;

        if (work > 0)
        {
            mProgressMonitor.worked(work);
            mProgress += work;
        }
        
        if( r instanceof  TraceRecordTimestamp )
        {
            TraceRecordTimestamp tsr = (TraceRecordTimestamp)r;
            mTimestampFound = tsr.getTimestamp();
            if(mStopOnFirstTimestamp)
                throw new TraceDecodeNoMoreNeededException();
            // Decoding stops at the first timestamp at or after the target. mTimestampFound then
            // holds that timestamp, and mLowerBoundIndex keeps the count recorded at the last
            // earlier timestamp.
            if(TraceDecoderAbstract.compareTimestamps(mTimestampFound,mTimestamp) >= 0)
                throw new TraceDecodeNoMoreNeededException();  

            // The timestamp is still before the target, so remember how many indexed instructions
            // came before it; if 5 have been decoded so far, the lower bound becomes 5.
            mLowerBoundIndex = mInstructionCount;
        }
        
        boolean instructionReady = (r.isInstruction() && r.hasIndex());
        if( instructionReady )
            mInstructionCount++;
            
    }
    
    public int getInstructionCount()
    {
        return mInstructionCount;
    }
    
    public int getLowerBoundIndex()
    {
        return mLowerBoundIndex;
    }
}
