/*
 * A timestamp value that also learns the rate of timestamp ticks per cycle until the next
 * timestamp. tallyInstruction must run for each instruction up to the next timestamp before
 * setTicksPerCycle(long) is given that timestamp's value, because the rate is worked out from
 * those tallies. The record reports the index of its nearest instruction while still showing none
 * of its own.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Record for a timestamp. Once the trace is collected it also knows the rate of ticks per cycle up
 * to the next timestamp, which is used to estimate the time of the instructions in between.
 */
public class TraceRecordTimestamp extends TraceMessageRecord implements Comparable<TraceRecordTimestamp>
{
    private final long mTimestamp;

    /**
     * 0 until a setter runs; the float form sets it directly.
     */
    private float mTicksPerCycle;

    /**
     * Index of the instruction this timestamp belongs to.
     */
    private int mNearestIndex;

    private boolean mDiscard;

    /**
     * Instructions and cycles tallied since this timestamp.
     */
    private long mInstructionCount;
    private long mCycleCount;

    public TraceRecordTimestamp(long timestamp)
    {
        // The text is the TIMESTAMP resource, a space, then the value in decimal.
        super(TraceRecordTimestamp_LS.TIMESTAMP + " " + timestamp); //$NON-NLS-1$
        mTimestamp = timestamp;
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.TIMESTAMP;
    }

    @Override
    public String getRecordTypeString()
    {
        return TraceRecordTimestamp_LS.RECORD_TYPE_TITLE;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    /**
     * Orders by TraceDecoderAbstract.compareTimestamps, so a wrapped timestamp counts as later.
     */
    @Override
    public int compareTo(TraceRecordTimestamp other)
    {
        // Long.signum folds the comparison into -1, 0 or 1.
        return Long.signum(TraceDecoderAbstract.compareTimestamps(mTimestamp, other.mTimestamp));
    }

    /**
     * Counts an instruction executed after this timestamp.
     */
    public void tallyInstruction(TraceInstructionRecord instruction)
    {
        mInstructionCount++;
        mCycleCount += instruction.getCycles();
    }

    /**
     * Sets the rate from the timestamp that follows this one: the ticks between the two over the
     * cycles tallied in between. Without cycle counts each instruction counts as one cycle. With
     * nothing tallied the rate is left as it was.
     */
    public void setTicksPerCycle(long nextTimestamp)
    {
        // For example, timestamps 1000 and 1100 with 40 cycles tallied give 2.5. With no cycle
        // counts but 50 instructions tallied, the rate is 2.0.
        long cycles = mCycleCount > 0 ? mCycleCount : mInstructionCount;
        if (cycles > 0)
        {
            // The tick difference is converted to float before dividing, so the fraction is kept.
            mTicksPerCycle = (float)(nextTimestamp - mTimestamp) / cycles;
        }
    }

    public void setTicksPerCycle(float ticksPerCycle)
    {
        mTicksPerCycle = ticksPerCycle;
    }

    public float getTicksPerCycle()
    {
        return mTicksPerCycle;
    }

    public void setNearestIndex(int index)
    {
        mNearestIndex = index;
    }

    /**
     * The index of the instruction this timestamp belongs to; hasIndex stays false, so the record
     * shows no index of its own.
     */
    @Override
    public int getIndex()
    {
        return mNearestIndex;
    }

    public boolean isDiscard()
    {
        return mDiscard;
    }

    public void setDiscard(boolean discard)
    {
        mDiscard = discard;
    }
}
