/*
 * Collects decoder output for one page. It drops every record until a set number of addressed
 * instructions, meaning instructions that carry an index, has gone by. It then keeps records until
 * a set number of such instructions has been kept, and ends decoding by throwing a stop exception.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.trace.decode.ITraceCollector;
import com.belbelio.debugger.trace.decode.TraceReaderDTSLSource;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeCanceledByUserException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeNoMoreNeededException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import java.util.ArrayList;

/** Collector class used to return a set of trace records
 *  of size instructionsToKeep, starting from the instructionsToSkipth
 *  instruction encountered in the buffer.
 */
class RecordGatherer implements ITraceCollector
{
  /** This list will hold all the trace records we find */
  ArrayList<TraceRecord> mRecords;

  protected ConnectionController mController;

  protected long mInstructionsToSkip; 
  protected final long mInstructionsToKeep;
  protected long mInstructionCount;

  protected final TraceReaderDTSLSource mReader;
  long mBufferStart;
  
  RecordGatherer(long instructionsToSkip, long instructionsToKeep, ConnectionController controller, TraceReaderDTSLSource reader)
  {   
    mInstructionsToSkip = instructionsToSkip;
    mInstructionsToKeep = instructionsToKeep;
    mController = controller;
    mReader = reader;
    
    mRecords = new ArrayList<> ();
    
    mInstructionCount = 0;
  }
  
  public void addTraceRecord(TraceRecord record) throws TraceDecodeStopException
  {
    // Disconnecting aborts the decode as a user cancel instead of collecting further records.
    if (!mController.isConnected()) throw new TraceDecodeCanceledByUserException();
    boolean isAddressedInstruction = record.isInstruction() && record.hasIndex();
    if (mInstructionsToSkip > 0)
    {
      if (isAddressedInstruction)
      {
        --mInstructionsToSkip;
      }
      
      return;
    }
    
    // mInstructionsToSkip also serves as state: zero marks the first kept record, whose reader
    // position is noted before the value goes to -1. A negative starting value skips nothing and
    // leaves mBufferStart at 0.
    if (mInstructionsToSkip == 0)
    {
      mBufferStart = mReader.getApproximateBufferPosition();
      mInstructionsToSkip = -1;
    }

    if (isAddressedInstruction)
    {
      // The check comes before counting, so exactly mInstructionsToKeep instructions are kept:
      // with a limit of 3, the fourth addressed instruction throws and is not added.
      if (mInstructionCount >= mInstructionsToKeep)
      {
        throw new TraceDecodeNoMoreNeededException();
      }
      ++mInstructionCount;
    }

    mRecords.add(record);
  }
}
