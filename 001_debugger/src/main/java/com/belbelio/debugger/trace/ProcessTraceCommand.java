package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.IETMTraceSource;
import com.belbelio.debug.dtsl.IETMv4TraceSource;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.DataTraceMerger;
import com.belbelio.debugger.trace.decode.ITraceCollector;
import com.belbelio.debugger.trace.decode.TraceDebugStopRecord;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;
import com.belbelio.debugger.trace.decode.TraceDecoderETM3X;
import com.belbelio.debugger.trace.decode.TraceDecoderETM4X;
import com.belbelio.debugger.trace.decode.TraceDecoderETM4XData;
import com.belbelio.debugger.trace.decode.TraceInfoRecord;
import com.belbelio.debugger.trace.decode.TraceReader;
import com.belbelio.debugger.trace.decode.TraceReaderBuffer;
import com.belbelio.debugger.trace.decode.TraceReaderDTSLSource;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceWarningRecord;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeCanceledByUserException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeNoMoreNeededException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import java.util.ArrayList;

@SuppressWarnings("restriction")
public class ProcessTraceCommand extends AbstractTraceCommand
{
  private int		mInstructionsPerPage;
  
  private TraceResults	mPreviousTraceResults;

  private ArrayList <TraceRecord> mTraceRecords;
  
  /** True if the buffer has wrapped during the capture **/
  private boolean	mBufferWrapped;
  
  /** Maximum number of bytes to read from buffer at a time */
  public static final long MAX_BUFFER_CHUNK = 0x8000;
  private long		mCaptureSize;
  private long		mTriggerPosition = -1;
  
  /** Fraction of the buffer to start decoding from, or 0 when not set */
  private long		mFractionOfBuffer;
  
  /** Original start of the buffer we've decoded in this trace fetch session */
  private long		mBufferStart;
  /** Original end of the buffer we've decoded in this trace fetch session */
  private long		mBufferEnd;
  
  /** Below this number of instructions decoded to fetch the trace
   *  record the decode asynchronously. 
   */
  private static final int ASYNC_THRESHOLD = 500000;
  
  static private final boolean DEBUG = false;
  
  /**
   * Constructor
   * @param previous previous trace results
   * @param instructionsPerPage max number of instructions to fetch
   */
  public ProcessTraceCommand(TraceResults previous, int instructionsPerPage, UXContext context)
  {
    super (false, false, false, context);

    if (previous == null)
    {
      previous = new TraceResults(null);
    }
    mPreviousTraceResults = (previous);
    mTraceResults.setInstructionCache(previous.getInstructionCache());
    mTraceResults.mOldChunks = previous.mOldChunks;
    mTraceResults.setIndexPresentationType(previous.getIndexPresentationType());
    mTraceResults.mChunkIndex 		= previous.mChunkIndex;

    mInstructionsPerPage = instructionsPerPage;
    
    setName("trace");
  }
  
  /** 
   * Alternative starting constructor 
   */
  public ProcessTraceCommand (long fractionOfBuffer, int instructionsPerPage, UXContext context)
  {
    super ( false, false, false, context);
    mPreviousTraceResults = new TraceResults(IndexPresentationType.MIDDLE);
    mFractionOfBuffer = fractionOfBuffer;
    mTraceResults.setIndexPresentationType(IndexPresentationType.MIDDLE);
    mInstructionsPerPage = instructionsPerPage;
    setName("trace");
  }

  /**
   * @return the number of chunks of MAX_BUFFER_CHUNK needed to hold a trace buffer of this size
   */
  private int getChunkCount()
  {  
    // A negative capture size is rejected rather than rounded to zero chunks.
    if (mCaptureSize < 0)
    {
      throw new IndexOutOfBoundsException();
    }    
    
    /* No chunks for a zero-length buffer */
    if (0 == mCaptureSize)
    {
      return 0;
    }
   
    // Rounds up to whole chunks: 0x8000 bytes gives 1 chunk, 0x8001 bytes gives 2.
    return ((int)((mCaptureSize - 1) / MAX_BUFFER_CHUNK)) + 1;
  } 

  
  @Override
  protected TraceResults execute() throws DTSLException, DebugException
  {  
    Thread currentThread = Thread.currentThread();
    String oldName = currentThread.getName(); 
    // The worker thread is renamed only for the duration of the decode; the finally block restores
    // the old name even if decoding throws.
    currentThread.setName(this.getClass().getSimpleName());
    
    try
    {
      initialize();
      
      /* Abort if tracing not enabled */
      if (mTraceCapture == null)
      {
        mTraceResults.addRecord(new TraceInfoRecord (ProcessTraceCommand_LS.TRACE_NOT_ENABLED));
        return mTraceResults;
      }

      mTraceResults.mTraceCapture = mTraceCapture;

      // Without a live connection the results carry the capture but no records.
      if (mController == null || !mController.isConnected()) return mTraceResults;
      
      IARMCoreTraceSource traceSource = getTraceSource();
      mTraceResults.mTraceSource = traceSource;
      if (traceSource == null)
      {
        /* No trace available for selected core */
        mTraceResults.addRecord(new TraceWarningRecord (ProcessTraceCommand_LS.NO_TRACE_SOURCE));
        return mTraceResults;          
      }
        
      // is ETMv4 data trace with timestamping enabled?
      boolean dataTraceEnabled = false;
      // Data records are merged later only when the source is ETMv4 and has both data trace and
      // timestamping on.
      if ((traceSource instanceof IETMv4TraceSource)
            && ((IETMTraceSource)traceSource).dataTraceEnabled()
            && traceSource.timestampingEnabled())
      {
        dataTraceEnabled = true;
      }
      
      /* If busy running, return old results */
      if (!mController.getPermissions().canReadTrace())
        return mPreviousTraceResults;
      
      // Must run after the permission check and before decoding, since the chunk count and both
      // decode directions depend on mCaptureSize. It also stops an active capture.
      getTraceBufferInfo();
      
      if (mFractionOfBuffer > 0)
      {
        mTraceResults.mChunkIndex = (int) (getChunkCount() / mFractionOfBuffer);
      }
      
      /* If trace buffer has wrapped we can't show the current instruction */
      if (mBufferWrapped)
        mPreviousTraceResults.setPC(null);

      TraceDecoderAbstract decoder = TraceDecoderAbstract.create (this);
      
      // The PC is fetched only when the decoder needs it. The previous PC is null here if the
      // buffer wrapped.
      if (decoder.needsPC())
      {
        /* The decoder needs the PC of the current instruction */
        IAddress pc = findCurrentInstruction(mUXContext);
        mTraceResults.setPC(pc);
        decoder.setPC( pc );
        decoder.setPreviousPC (mPreviousTraceResults.getPC());
      }      
      
      /* This list will hold all the trace records we find */
      mTraceRecords = new ArrayList<> ();

      // An empty capture is reported as exhausted with nothing skipped, so the previous records
      // are carried over below.
      if (mCaptureSize == 0)
      { 
        mTraceResults.mInstructionsSkipped = 0;
        mTraceResults.mBufferExhausted = true;
        @SuppressWarnings("unused")
        TraceDecodeEndOfBufferException stopReason = new TraceDecodeEndOfBufferException();
      }
      else if (mTraceResults.getIndexPresentationType().isDecodingForwards())
      {
        decodeForwards(decoder, dataTraceEnabled);
      }
      else
      {
        decodeBackwards(decoder, dataTraceEnabled);
      }
      
      /* Set the chunk count for the new results */
      mTraceResults.mChunkCount = getChunkCount();
            
      // Must run before the emptiness check below, which decides between the new records and the
      // no-trace warning.
      removeDuplicates();

      // Exhausted with nothing skipped means this page reached the start of trace, so the previous
      // records, minus function records, are kept ahead of the new ones.
      if (mTraceResults.mBufferExhausted && mTraceResults.mInstructionsSkipped == 0)
      {
        /* Keep the old results, leaving out function records */
        for (TraceRecord traceRecord : mPreviousTraceResults.getUnfilteredRecords())
        {
          if (!traceRecord.isFunction())
          {
            mTraceResults.addRecord(traceRecord);
          }
        }
      }
      
      TraceRecord record = new TraceDebugStopRecord();
      TraceWarningRecord noTraceForActiveCore = null;
      
      ArrayList<TraceRecord> mTotalRecords = mTraceResults.getUnfilteredRecords();

      /* If we've been tracing another core, the new trace
       * records would be empty. Return the old ones with a 
       * warning
       */
      if (mTraceRecords.isEmpty())
      {
        noTraceForActiveCore = new TraceWarningRecord (ProcessTraceCommand_LS.NO_TRACE_FOR_CORE);
        
        // If the previous results already end with a debug-stop record followed by the same
        // no-trace warning, neither is added again. This stops repeated fetches without trace from
        // stacking copies.
        int size = mTotalRecords.size();
        if (size >= 2)
        {
          TraceRecord last2 = mTotalRecords.get(size - 2);
          TraceRecord last1 = mTotalRecords.get(size - 1);
          
          if (last2.isDuplicate(record, false) && last1.isDuplicate(noTraceForActiveCore, true))
          {
            last2.isDuplicate(record, true);  // mask this duplicate
            record = null;                    // don't create the new duplicate
            noTraceForActiveCore = null;      // don't print the duplicate warning
          }
        }
      }
      
      /* If we have results from the beginning of the buffer
       * simply add these @ the beginning of the results 
       */
      if (mTraceResults.atBeginingOfBuffer())
      {        
        if (mTraceResults.getIndexPresentationType() == IndexPresentationType.MIDDLE)
        {
          // Reports the byte offset decoding began at, e.g. chunk index 3 gives 3 * 0x8000 =
          // 0x18000.
          long mOffset = mTraceResults.mChunkIndex * MAX_BUFFER_CHUNK;
          mTraceResults.addRecord(new TraceInfoRecord (String.format(ProcessTraceCommand_LS.DECODING_FROM_OFFSET, mOffset)));
        }
        else
        {          
          // Null when the debug-stop record was suppressed as a duplicate above.
          if (record != null)
          {
            mTraceResults.addRecord(record);
          }
          
          if (mBufferWrapped)
          {
            mTraceResults.addRecord(new TraceInfoRecord(ProcessTraceCommand_LS.BUFFER_OVERFLOW));
          }
        }
      }
      
      // When the warning is set, the new record list is empty, so only the warning is added.
      if (noTraceForActiveCore == null)
      {
        /* Add the trace records we found */
        for (TraceRecord rec : mTraceRecords)
        {
          mTraceResults.addRecord(rec);
        }
      }
      else
      {
        mTraceResults.addRecord(noTraceForActiveCore);
      }
      
      // Trimming to the page size happens before sorting and data-trace merging, so those steps
      // see only the kept records.
      mTraceResults.trimRecords( mInstructionsPerPage );
      
      // if ETM3.x trace then data records need sorted by time therefore by instruction index
      // as the record gatherer only sorts to instruction index, rather than within the instructions
      if (decoder instanceof TraceDecoderETM3X)
      {
        ArrayList<TraceRecord> mSortedTraceRecords;
        mSortedTraceRecords = DataTraceMerger.sortDataRecords(mTotalRecords);
        mTotalRecords.clear();;
        mTotalRecords.addAll(mSortedTraceRecords);
      }
      

      if (dataTraceEnabled)
      {
        // Relies on mBufferStart and mBufferEnd set by the decode pass above.
        processETMv4DataTrace((IETMv4TraceSource)traceSource, decoder, mTotalRecords);
      }
 
      mTraceResults.finish();
      mTraceResults.mPaged = mPreviousTraceResults.mPaging;
      mTraceResults.setTraceStarterCount(mController.getTraceController().getCount());
    }
    finally
    {
      /* Release references held during the decode */
      mPreviousTraceResults = null;
      currentThread.setName(oldName);
      mTraceRecords = null;
    }
    
    return mTraceResults;
  }

  
  private void processETMv4DataTrace(IETMv4TraceSource traceSource,
                                      TraceDecoderAbstract  decoder,
                                      ArrayList<TraceRecord> iTrace
                                      ) throws DTSLException
  {
    int keysize = traceSource.getNumP0Keys();
    int dataStreamId = traceSource.dataStreamID();

    // increase mBufferStart/End to include some trace either side of current trace window
    long startAddr = mBufferStart;
    long endAddr   = mBufferEnd;
    // subtract trace chunk size from start address, unless at start of buffer.
    startAddr = Math.max(startAddr-MAX_BUFFER_CHUNK, 0);
    long bufferSize = mTraceCapture.getCaptureSize();
    // add trace chunk size from end address, unless at end of buffer.    
    endAddr = Math.min(endAddr+MAX_BUFFER_CHUNK, bufferSize);

    long len = endAddr - startAddr;

    if (len > 0)
    {
      long nextPosition[] = new long[1];
      byte [] exchangeBuffer = new byte[(int)len];
      ISourceReader reader = mTraceCapture.borrowSourceReader("ETMv4 data trace reader", dataStreamId); //$NON-NLS-1$
      // len becomes the number of bytes actually read, so the decoder sees only filled bytes.
      len = reader.read(startAddr, len, exchangeBuffer, nextPosition);

      mTraceCapture.returnSourceReader(reader);

      TraceReader traceReader = new TraceReaderBuffer(exchangeBuffer, 0, (int)len);
      TraceDecoderETM4XData dtd = new TraceDecoderETM4XData(traceReader, (TraceDecoderETM4X)decoder);
      ArrayList<TraceRecord> dTrace = new ArrayList<> ();

      // A stop exception ends the data decode normally. Other failures are logged, and whatever
      // was decoded so far is still merged.
      try
      {
        dtd.process(dTrace);
      }
      catch (TraceDecodeStopException tdse) {}
      catch (Exception e)
      {
        DebuggerPlugin.log(e);
      }

      try
      {
        // true if the start addr === 0 i.e. we started decoding at the
        // actual start of the buffer and the buffer has not wrapped
        boolean atStartOfBuffer = (startAddr == 0) && !mTraceCapture.hasWrapped();
        // If the merge throws before the clear, iTrace keeps the unmerged instruction records.
        DataTraceMerger dtm = new DataTraceMerger(iTrace, dTrace, keysize);
        ArrayList<TraceRecord> mergedTrace = dtm.mergeTrace(atStartOfBuffer);
        iTrace.clear();
        iTrace.addAll(mergedTrace);
      }
      catch (Exception e)
      {
        DebuggerPlugin.log(e);
      }
    }
  }
  
  private TraceDecodeStopException decodeForwards(TraceDecoderAbstract decoder, boolean enableDataTrace)
      throws DTSLException
  {
    long instructionsDecoded;
    // Skip one page per paging step beyond the previous skip, e.g. 1000 skipped, paging 2, 500 per
    // page gives 2000. The long cast keeps the product from overflowing int.
    instructionsDecoded = mPreviousTraceResults.mInstructionsSkipped
                        + (long) mPreviousTraceResults.mPaging * mInstructionsPerPage;
       
    int chunkIndex = 0;
    
    if (mTraceResults.getIndexPresentationType() == IndexPresentationType.MIDDLE)
    {
      chunkIndex = mTraceResults.mChunkIndex;
    }
    
    // Forward decoding starts at chunk 0 except in MIDDLE mode, where the chosen chunk sets the
    // start.
    long start = chunkIndex * MAX_BUFFER_CHUNK;
    
    int maxRecords = mInstructionsPerPage;
    
    TraceDecodeStopException stopReason;
    TraceReaderDTSLSource traceReader = null;
    
    traceReader = new TraceReaderDTSLSource (start, getTraceSource(), mTraceCapture);

    RecordGatherer rg = newRecordGatherer (instructionsDecoded, maxRecords, mController, traceReader, enableDataTrace);
    stopReason = decoder.decodeTrace( traceReader, rg);
    
    // This window is what the ETMv4 data-trace merge widens and rereads.
    mBufferStart = rg.mBufferStart;
    mBufferEnd   = traceReader.getMaxBufferPosition();
    mTraceRecords = rg.mRecords;

    if (stopReason instanceof TraceDecodeEndOfBufferException)
    {
      mTraceResults.mBufferExhausted = true;
    }
    
    // Stores the skip used for this page, so the next page builds on it.
    mTraceResults.mInstructionsSkipped = instructionsDecoded;

    return stopReason;
  }
  
  private RecordGatherer newRecordGatherer(
          long instructionsDecoded, int maxRecords, 
          ConnectionController controller, TraceReaderDTSLSource traceReader,
          boolean enableDataTrace)
  {
    if (enableDataTrace)
      return new RecordGathererETMv4DataTrace( instructionsDecoded, maxRecords, controller, traceReader);
    else
      return new RecordGatherer( instructionsDecoded, maxRecords, controller, traceReader);
  }
  
  private TraceDecodeStopException decodeBackwards(TraceDecoderAbstract decoder, boolean enableDataTrace)
  throws DTSLException
  {
    // With 2000 skipped, paging 1 and 500 per page, this is 1500 to decode and 2000 needed
    // counting back from the end.
    long instructionsToDecode = mPreviousTraceResults.mInstructionsSkipped
      - (long) mPreviousTraceResults.mPaging * mInstructionsPerPage;
    long instructionsNeeded = instructionsToDecode + mInstructionsPerPage;
    
    /* Offset from the end of the buffer in chunks,
     * doubled each time not enough instructions were found */
    int trys = -1;
    
    /* Use a dummy collector -- we just need to find
     * the offset of the Nth instruction
     */
    RecordCounter counter = new RecordCounter(mController);

    // The loop always ends: each miss doubles the window until start clamps to 0, which forces the
    // gathering pass.
    while (true)
    {
      TraceReaderDTSLSource traceReader;
      
      /* Backwards Tracing works like this:
       * 1) First we find the point N instructions before the end of trace we wish to show
       * 2) If we get to point zero before finding N, double the amount of trace we try to decode and restart
       * 3) Otherwise decode from N-instaructions..(N-instructions + no in page)
       */
     
      long start = (mCaptureSize + trys * MAX_BUFFER_CHUNK);
      // trys goes -1, -2, -4, ..., so start moves back 1, 2, 4 chunks from the end before
      // clamping.
      if (start < 0) start = 0;
      
      traceReader = new TraceReaderDTSLSource (start, getTraceSource(), mTraceCapture);
      
      TraceDecodeStopException stopReason = decoder.decodeTrace( traceReader, counter);      
      
      /* Decoding stopped for a reason other than the end of the buffer */
      if (!(stopReason instanceof TraceDecodeEndOfBufferException))
      {
        // Other stops, such as cancellation on disconnect, return without gathering.
        return stopReason;
      }
     
      /* If the start address is zero, we've lost trace and must decode from here no matter what */
      if (counter.mInstructionCount >= instructionsNeeded || start == 0)
      {
        // The same start as the counting pass, so the gatherer walks exactly the span that was
        // counted.
        start = (mCaptureSize + trys * MAX_BUFFER_CHUNK);
        if (start < 0) start = 0;

        traceReader = new TraceReaderDTSLSource (start, getTraceSource(), mTraceCapture);
        
        int maxRecords = mInstructionsPerPage;
        // E.g. 2600 counted and 2000 needed skips 600 and keeps the next page. The result is
        // negative when start reached 0 short of the target.
        long amountToSkip = counter.mInstructionCount - instructionsNeeded;
               
        RecordGatherer rg = newRecordGatherer(amountToSkip, maxRecords, mController, traceReader, enableDataTrace);
        stopReason = decoder.decodeTrace( traceReader, rg);
        
        mBufferStart = rg.mBufferStart;
        mBufferEnd   = traceReader.getMaxBufferPosition();
        mTraceRecords = rg.mRecords;
        
        /* Failed to decode N instructions before the
         * end of the buffer. (i.e. we must have hit the start)
         */
        if (counter.mInstructionCount < instructionsNeeded)
        {
          mTraceResults.mBufferExhausted = true;
        }
        
        // Stored as the distance from the end rather than amountToSkip, since backward paging is
        // measured from the end.
        mTraceResults.mInstructionsSkipped = instructionsToDecode;
        return stopReason;
      }
      
      /* Didn't find it. Try again from an earlier point
       * after resetting instruction count
       */
      trys *= 2;
      // Each pass counts from its own start, so the count is reset.
      counter.mInstructionCount = 0;
    }
  }
  
  /** Remove consecutive duplicates from mTraceRecords */
  private void removeDuplicates()
  {
    // Each record is compared only with the last kept one, so only adjacent repeats are dropped.
    ArrayList<TraceRecord> new_records = new ArrayList<> ();
    TraceRecord prev_record = null;
    for (TraceRecord record : mTraceRecords)
    {
      if (!record.isDuplicate(prev_record, true))
      {
        prev_record = record;
        new_records.add(record);
      }
    }
    mTraceRecords = new_records;
  }
  
  /** Helper class.
   *  Counts the number of instructions in a buffer
   */
  private static class RecordCounter implements ITraceCollector
  {
    private final ConnectionController mController;
    
    RecordCounter(ConnectionController controller)
    {   
      mController = controller;
      mInstructionCount = 0;
    }
    
    long mInstructionCount;
    public void addTraceRecord(TraceRecord record) throws TraceDecodeStopException
    {
      if (!mController.isConnected()) throw new TraceDecodeCanceledByUserException();

      // Uses the same rule as RecordGatherer, so counted and skipped instructions line up.
      boolean isAddressedInstruction 
        = record.isInstruction() && record.hasIndex();

      if (isAddressedInstruction)
        ++mInstructionCount;
    }
  }

  public void addTraceRecord(TraceRecord record) throws TraceDecodeStopException
  {
    // Used as a collector, this command stops any decode at the first record.
    throw new TraceDecodeNoMoreNeededException();
  }

 
  private void getTraceBufferInfo()
  {
    try 
    {
      /* Stop trace capture if still running */
      if (mTraceCapture.isActive())
      {
        mTraceCapture.stop();
        // Stopping the capture changes the buffer, so chunks cached from earlier fetches are
        // dropped.
        mTraceResults.mOldChunks = null;
      }
      
      mCaptureSize = mTraceCapture.getCaptureSize();
      mBufferWrapped = mTraceCapture.hasWrapped();
      mTriggerPosition = mTraceCapture.getTriggerPosition();    
    }
    catch (Exception e)
    {
      // On any failure the buffer is treated as empty and unwrapped, so execute takes the
      // zero-size path. mTriggerPosition keeps its previous value.
      DebuggerPlugin.log(e);
      
      /* Clear the buffer to be safe */
      mCaptureSize = 0;
      mBufferWrapped = false;
    }
  }
}
