package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceLocation;

/**
 * Record marking a function in the trace. It is tied to the instruction record where that function
 * was entered.
 */
public class TraceFunctionRecord extends TraceRecord
{
    private final TraceFunction mFunction;

    private final TraceInstructionRecord mInstructionRecord;

    /**
     * Starts at 0 and only grows through addCycles.
     */
    private int mCycles;

    private final long mOffset;

    private final int mFirstInstructionIndex;

    private int mIndex;

    /**
     * Tells an index of 0 apart from one never set. getIndex returns 0 until setIndex is called.
     */
    private boolean mHasIndex;

    /**
     * Constructor for a trace record representing a function within the trace.
     * 
     * @param function the function for this instruction
     * @param instructionRecord the instruction record
     * @param firstInstructionIndex  the index of the first instruction within the function
     */
    public TraceFunctionRecord(
        TraceFunction       function,
        TraceInstructionRecord instructionRecord,
        int                 firstInstructionIndex )
    {
        mFunction = function;
        mInstructionRecord = instructionRecord;
        mFirstInstructionIndex = firstInstructionIndex;
        // This is the function's start address, not the instruction's. It is null for UNKNOWN,
        // which leaves the offset at 0.
        IAddress instructionAddress = mFunction.getAddress();
        long offset = 0L;

        if (instructionAddress != null)
        {
            try
            {
                IAddress address = instructionRecord.getAddress();
                // The offset of the instruction from the function start. A non-zero offset is
                // shown as "name + 0x...".
                offset = address.offsetFrom(instructionAddress);
            }
            catch( AddressFormatException unlikely )
            {
                // Ignore
            }
        }

        mOffset = offset;
    }

    /**
     * @return the function
     */
    @Override
    public TraceFunction getFunction()
    {
        return mFunction;
    }

    /**
     * @return the address
     */
    @Override
    public IAddress getAddress()
    {
        return mInstructionRecord.getAddress();
    }

    /**
     * @return cycle count
     */
    public int getCycles()
    {
        return mCycles;
    }

    /**
     * @param cycles
     */
    public void addCycles(int cycles)
    {
        // Accumulates across calls and is never reset.
        mCycles += cycles;
    }

    /**
     * @return function name, with the offset into the function if non-zero
     */
    @Override
    public String getText()
    {
        // %08X pads to at least eight hex digits, so an offset of 0x10 prints as "name +
        // 0x00000010". Larger offsets print in full.
        return (mOffset == 0L) ? mFunction.getName() : String.format( "%s + 0x%08X", mFunction.getName(), mOffset );
    }

    /**
     * @return instruction record associated with this function call
     */
    public TraceInstructionRecord getInstructionRecord()
    {
        return mInstructionRecord;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#getTraceFunctionRecord()
     */
    @Override
    public TraceFunctionRecord getTraceFunctionRecord()
    {
        return this;
    }
    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#isFunction()
     */
    @Override
    public boolean isFunction()
    {
        return true;
    }

    /**
     * @return the source code location
     */
    @Override
    public ISourceLocation getSourceLocation()
    {
        return mInstructionRecord.getSourceLocation();
    }
    
    /**
     * @return the index of the first instruction record within the trace
     *          for this function call
     */
    public int getFirstInstructionIndex()
    {
        return mFirstInstructionIndex;
    }
    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#getIndex()
     */
    @Override
    public int getIndex()
    {
        return mIndex;
    }

    /**
     * @param index position of record in the trace
     */
    public void setIndex(int index)
    {
        mIndex = index;
        // Once set, hasIndex stays true. A later call only replaces the index.
        mHasIndex = true;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#hasIndex()
     */
    @Override
    public boolean hasIndex()
    {
        return mHasIndex;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#toString()
     */
    @Override
    public String toString()
    {
        return getText();
    }

    @Override
    public String getRecordTypeString()
    {
        return TraceFunctionRecord_LS.RECORD_TYPE_TITLE;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.trace.decode.TraceRecord#copyText()
     */
    @Override
    public String copyText()
    {
        String functionOffset = null;

        if( mOffset == 0L )
        {
            functionOffset = mFunction.getName();
        }
        else
        {
            functionOffset = String.format("%s + 0x%08X", mFunction.getName(), mOffset); //$NON-NLS-1$
        }

        // Uses getIndex, which gives 0 if no index was set. A null function address prints as
        // "null" through string concatenation.
        return String.format("Function #%d : %s", getIndex(), mFunction.getAddress() + " " + functionOffset); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

// end of file TraceFunctionRecord.java
