/*
 * One executed instruction in the decoded trace. An InstructionRecord supplies the static facts:
 * address, function, source, disassembly and opcode. This record adds the per-execution state set
 * by the decoder. The flags are only ever set, never cleared, and they feed the marker queries,
 * the comma-separated description and the copy text. Most getters delegate to the
 * InstructionRecord, so setInstruction must run before any of them.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceLocation;

/**
 * Record of one traced instruction: the decoded instruction plus what the trace said about this
 * execution of it (not taken, canceled, cycles, markers).
 */
public class TraceInstructionRecord extends TraceRecord
{
    private InstructionRecord mInstruction;

    /**
     * Sum of every addCycles call; 0 until the first one.
     */
    private int mCycles;

    /**
     * Position among the indexed instructions, set by setIndex; meaningful only while hasIndex is
     * true.
     */
    private int mIndex;

    /**
     * 0 until set: 1 forward branch within the function, 2 backward branch within the function, 3
     * branch leaving the function.
     */
    private int mBranchType;

    private boolean mFailed;
    private boolean mCanceled;
    private boolean mCommitted;
    /**
     * Committed and mispredicted raise no marker: mispredicted shows only in the description, and
     * committed only through isCommitted.
     */
    private boolean mMispredicted;
    private boolean mException;
    private boolean mCorruption;
    private boolean mDebugChange;
    private boolean mSemihost;
    private boolean mETMOverrun;

    public TraceInstructionRecord()
    {
    }

    public InstructionRecord getInstruction()
    {
        return mInstruction;
    }

    public void setInstruction(InstructionRecord instruction)
    {
        mInstruction = instruction;
    }

    public int getCycles()
    {
        return mCycles;
    }

    public void addCycles(int cycles)
    {
        mCycles += cycles;
    }

    public int getBranchType()
    {
        return mBranchType;
    }

    public void setBranchType(int branchType)
    {
        mBranchType = branchType;
    }

    public boolean isBranch()
    {
        return mInstruction.isBranch();
    }

    public boolean isMemoryAccess()
    {
        return mInstruction.isMemoryAccess();
    }

    /**
     * Failed: a conditional instruction that did not pass, or a branch not taken.
     */
    public boolean isFailed()
    {
        return mFailed;
    }

    public void setFailed()
    {
        mFailed = true;
    }

    /**
     * Canceled: executed speculatively and then canceled, so it never really ran.
     */
    public boolean isCanceled()
    {
        return mCanceled;
    }

    public void setCanceled()
    {
        mCanceled = true;
    }

    public boolean isCommitted()
    {
        return mCommitted;
    }

    public void setCommitted()
    {
        mCommitted = true;
    }

    public void setMispredicted()
    {
        mMispredicted = true;
    }

    public void setException()
    {
        mException = true;
    }

    public void setCorruption()
    {
        mCorruption = true;
    }

    public void setDebugChange()
    {
        mDebugChange = true;
    }

    public void setSemihost()
    {
        mSemihost = true;
    }

    public void setETMOverrun()
    {
        mETMOverrun = true;
    }

    /**
     * Markers by severity: corruption is the only error, a FIFO overrun the only warning, and an
     * exception, a debug change or a semihost call an info. Not taken, canceled and mispredicted
     * raise no marker.
     */
    public boolean hasErrorMarker()
    {
        return mCorruption;
    }

    public boolean hasWarningMarker()
    {
        return mETMOverrun;
    }

    public boolean hasInfoMarker()
    {
        return mException || mDebugChange || mSemihost;
    }

    @Override
    public boolean hasErrorWarningInfoMarker()
    {
        return hasErrorMarker() || hasWarningMarker() || hasInfoMarker();
    }

    public void setIndex(int index)
    {
        mIndex = index;
    }

    @Override
    public int getIndex()
    {
        return mIndex;
    }

    /**
     * Canceled instructions get no index; the others are counted before their index is assigned.
     */
    @Override
    public boolean hasIndex()
    {
        return !isCanceled();
    }

    @Override
    public boolean isInstruction()
    {
        return true;
    }

    @Override
    public TraceInstructionRecord getTraceInstructionRecord()
    {
        return this;
    }

    @Override
    public IAddress getAddress()
    {
        return mInstruction.getEngineAddress();
    }

    @Override
    public TraceFunction getFunction()
    {
        return mInstruction.getFunction();
    }

    @Override
    public ISourceLocation getSourceLocation()
    {
        return mInstruction.getSourceLocation();
    }

    /**
     * @return the disassembly of the instruction
     */
    @Override
    public String getText()
    {
        return mInstruction.getDisassembly();
    }

    @Override
    public boolean hasDescription()
    {
        // Builds the whole description just to answer, so it costs as much as getDescription.
        return getDescription() != null;
    }

    /**
     * The notes on this execution and on the branch, separated by commas, or null if none apply.
     */
    @Override
    public String getDescription()
    {
        // The notes always come in this order, whatever order the flags were set in.
        StringBuilder sb = new StringBuilder();
        append(sb, mFailed, TraceInstructionRecord_LS.NOT_TAKEN);
        append(sb, mCanceled, TraceInstructionRecord_LS.CANCELED);
        append(sb, mMispredicted, TraceInstructionRecord_LS.MISPREDICTED);
        append(sb, mException, TraceInstructionRecord_LS.EXCEPTION);
        append(sb, mDebugChange, TraceInstructionRecord_LS.DEBUG);
        append(sb, mSemihost, TraceInstructionRecord_LS.SEMIHOST);
        append(sb, mCorruption, TraceInstructionRecord_LS.CORRUPTION);
        append(sb, mETMOverrun, TraceInstructionRecord_LS.FIFO_OVERRUN);
        // A null function adds no inlined note.
        append(sb, getFunction() != null && getFunction().isInlined(), TraceInstructionRecord_LS.INLINED);
        append(sb, mBranchType == 1, TraceInstructionRecord_LS.INTERNAL_BRANCH_FORWARD_TITLE);
        append(sb, mBranchType == 2, TraceInstructionRecord_LS.INTERNAL_BRANCH_BACKWARD_TITLE);
        // At most one of the three branch notes appears, since mBranchType holds a single value; 0
        // adds none.
        append(sb, mBranchType == 3, TraceInstructionRecord_LS.BRANCH_TO_FUNCTION_TITLE);
        // For example, a not-taken branch that leaves its function gives the NOT_TAKEN text, a
        // comma and a space, then BRANCH_TO_FUNCTION_TITLE. A record with no flags gives null, not
        // an empty string.
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void append(StringBuilder sb, boolean condition, String text)
    {
        if (condition)
        {
            // The separator goes only between notes, never before the first.
            if (sb.length() > 0)
            {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(text);
        }
    }

    /**
     * Index, address, opcode and disassembly, then the description if there is one.
     */
    @Override
    public String copyText()
    {
        // For example, index 12 gives "12 : ", then the address's own text, the opcode and the
        // disassembly, with the description in parentheses when there is one.
        String text = String.format("%d : %s %s %s", getIndex(), getAddress(), mInstruction.getOpcode(), getText()); //$NON-NLS-1$
        String description = getDescription();
        return description == null ? text : text + " (" + description + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Canceled instructions have a title of their own.
     */
    @Override
    public String getRecordTypeString()
    {
        // Canceled instructions, which also have no index, take RECORD_TYPE_TITLE2.
        return isCanceled() ? TraceInstructionRecord_LS.RECORD_TYPE_TITLE2 : TraceInstructionRecord_LS.RECORD_TYPE_TITLE;
    }
}
