package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceLocation;

/**
 * A single decoded instruction with list of flags.
 *
 * Captures basic information about the instruction such treated as branch,
 * conditional, will write memory and so on.
 */
public class InstructionRecord
{

    /**
     * Link to the address of the instruction.
     */
    private final IAddress mEngineAddress;

    /**
     * Link to the ISETSTATE
     */
    private final InstructionSet mInstructionSet;

    /**
     * Enumeration based on the opcode value, used to analyze trace.
     */
    private final TraceOpCode mOpcode;

    /**
     * Text disassembly of this instruction to help the user see what is going on.
     */
    private String mDisassembly;

    /**
     * Actual function that this instruction resides in.
     */
    private TraceFunction mFunction;

    /**
     * Actual source line that this instruction resides on.
     */
    private ISourceLocation mSourceLocation;

    /**
     * True if the instruction is a branch (true for branch direct and indirect).
     */
    private boolean mBranch;

    /**
     * True if the instruction is a direct branch.
     */
    private boolean mBranchDirect;

    /**
     * True if the instruction is conditional.
     */
    private boolean mConditional;

    /**
     * True if the instruction is a 32-bit instruction.
     */
    private boolean mIs32Bit;

    /**
     * True if the instruction does a memory access.
     */
    private boolean mMemoryAccess;

    /**
     * True if the atom for this instruction is to be discarded.
     */
    private boolean mDiscardAtom;

    /**
     * True if the instruction is a BL or BLX call.
     */
    private boolean mLink;

    /**
     * True if the instruction is a BX or BLX call.
     */
    private boolean mExchange;

    /**
     * True if the opcode is treated as a special waypoint marker.
     */
    private boolean mSpecialWaypoint;

    /**
     * True if the instruction is an ISB.
     */
    private boolean mISB;

    /**
     * True if this instruction record has the pass & fail instructions initialized.
     */
    private boolean mInstructionRecordsInitialized;

    /**
     * The instruction that follows this instruction if the branch is taken
     */
    private InstructionRecord mPassInstruction;

    /**
     * The instruction that follows this instruction if the branch is NOT taken
     */
    private InstructionRecord mFailInstruction;

    /**
     * Offset with the PC adjustment already added: +8 in ARM, +4 in Thumb and ThumbEE.
     */
    private int mBranchOffset;
	/**
	 * Set when a Thumb or ThumbEE branch also exchanges; getBranchTarget then aligns the target
	 * down to 4 bytes. It is never cleared.
	 */
	private boolean mThumbBLX = false;
	public boolean mDataBarrier;



    /**
     * Creates a record for the instruction at the given address.
     *
     * @param engineAddress address of instruction.
     * @param opcode the opcode classification of the instruction.
     * @param instructionSet the instruction set this instruction was encountered in.
     */
    public InstructionRecord(IAddress engineAddress, TraceOpCode opcode, InstructionSet instructionSet)
    {
        // All instruction flags stay false until setInstructionDecode is called.
        mEngineAddress = engineAddress;
        mOpcode = opcode;
        mInstructionSet = instructionSet;
        mDisassembly = "";

        mFunction = TraceFunction.UNKNOWN;
    }

    public String getDisassembly()
    {
        return mDisassembly;
    }

    public void setDisassembly(String disassembly)
    {
        mDisassembly = disassembly;
    }

    public TraceFunction getFunction()
    {
        return mFunction;
    }

    public void setFunction(TraceFunction function)
    {
        mFunction = function;
    }

    public ISourceLocation getSourceLocation()
    {
        return mSourceLocation;
    }

    public void setSourceLocation(ISourceLocation sourceLocation)
    {
        mSourceLocation = sourceLocation;
    }

    public boolean isSpecialWaypoint()
    {
        return mSpecialWaypoint;
    }

    public long getRawAddress()
    {
        return mEngineAddress.getAddress();
    }

    public TraceOpCode getOpcode()
    {
        return mOpcode;
    }

    public boolean isBranch()
    {
        return mBranch;
    }

    public boolean isConditional()
    {
        return mConditional;
    }

    /**
     * True when the next address follows from this record alone. Unknown records, conditional
     * branches and indirect branches need trace data. Conditional non-branches still count.
     */
    public boolean isDeterminate()
    {
        if (isUnknown())
        {
            return false;
        }

        if (isBranch())
        {
            if (isConditional()) return false;
            if (!isBranchDirect()) return false;
        }

        return true;
    }

    public boolean couldBeConditional()
    {
        if (isUnknown())
        {
            return false;
        }

        // Any Thumb or ThumbEE instruction counts, whatever mConditional says.
        return (mInstructionSet.isThumb() || mConditional);
    }

    public boolean isBranchDirect()
    {
        return mBranchDirect;
    }

    public boolean isMemoryAccess()
    {
        return mMemoryAccess;
    }

    public boolean isUnknown()
    {
        return mInstructionSet == InstructionSet.UNKNOWN || mOpcode == TraceOpCode.UNKNOWN;
    }

    public boolean isDiscardAtom()
    {
        return mDiscardAtom;
    }

    /**
     * Sticky: passing false never clears a flag that is already set.
     */
    public void setDiscardAtom(boolean set)
    {
        if (set)
        {
            mDiscardAtom = true;
        }
    }

    public boolean is32Bit()
    {
        return mIs32Bit;
    }

    /**
     * Marks the record initialized even when both successors are null.
     */
    public void setPassFailInstructions(InstructionRecord pass, InstructionRecord fail)
    {
        mPassInstruction = pass;
        mFailInstruction = fail;
        mInstructionRecordsInitialized = true;
    }

    public boolean isInitialized()
    {
        return mInstructionRecordsInitialized;
    }


    public InstructionRecord getPassInstruction()
    {
        return mPassInstruction;
    }

    public InstructionRecord getFailInstruction()
    {
        return mFailInstruction;
    }

    /**
     * Example: a 32-bit instruction at 0x8000 gives 0x8004. An unknown record has size 0 and gives
     * its own address.
     */
    public long getNextAddress()
    {
        return getRawAddress() + getOpcodeSize();
    }

    public IAddress getNextIAddress()
    {
        return getEngineAddress().addOffset(getOpcodeSize());
    }

    /**
     * Get the size of this instruction in memory.
     *
     * @return size of the instruction in bytes.
     */
    public int getOpcodeSize()
    {
        // Unknown records report size 0 because their length cannot be decoded.
        return isUnknown() ?
            0 : mIs32Bit ? 4 : 2;
    }

    public IAddress getBranchTarget()
    {
		// Example: address 0x1002 with a stored offset of 0x100 gives 0x1102. Aligning gives
		// 0x1100, so the offset actually applied is 0xFE.
		if (mThumbBLX)
		{
			long address = mEngineAddress.getAddress();
			long target = address + mBranchOffset;

			// Clears the low two bits across the full 64-bit value.
			target = target & ~0x3L; // align down to a 4 byte boundary
			long realOffset = target - address;

			return mEngineAddress.addOffset(realOffset);
		}
        return mEngineAddress.addOffset(mBranchOffset);
    }

    @Override
    public String toString()
    {
        String instructionSet = mInstructionSet.name();

        String str = mEngineAddress.toString() + " " + mOpcode.toString() + " " + instructionSet;

        // Null only after setDisassembly(null); the constructor starts it as "".
        if (mDisassembly != null)
        {
            str += " " + mDisassembly;
        }

        return str;
    }

    public boolean isLink()
    {
        return mLink;
    }

    public boolean isExchange()
    {
        return mExchange;
    }

    public boolean isWaypoint(boolean dataBarriersAreWaypoints)
    {
        // This check runs first, so it excludes a data barrier even when the same record is also a
        // branch or ISB.
        if (!dataBarriersAreWaypoints && mDataBarrier)
            return false;

        // Unknown instructions count as waypoints because their successor cannot be predicted.
        return (mBranch || mISB || mSpecialWaypoint || isUnknown());
    }

    public IAddress getEngineAddress()
    {
        return mEngineAddress;
    }

    public InstructionSet getInstructionSet()
    {
        return mInstructionSet;
    }

    public boolean isISB()
    {
        return mISB;
    }

    /**
     * Order matters. mExchange must be set before setBranchOffset reads isExchange to set
     * mThumbBLX. Indirect is applied after direct, so if both are set the record is indirect.
     */
    public void setInstructionDecode(InstructionDecode instructionDecode)
    {
        mExchange = instructionDecode.isExchange();
        mLink = instructionDecode.isLink();
        mIs32Bit = instructionDecode.is32Bit();
        setBranchDirect(instructionDecode.isBranchDirect());
        setBranchIndirect(instructionDecode.isBranchIndirect());
        mConditional = instructionDecode.isConditional();
        mMemoryAccess = instructionDecode.getMemoryAccess();
        setBranchOffset(instructionDecode.getBranchOffset());
        mSpecialWaypoint = instructionDecode.isSpecialWaypoint();
        mISB = instructionDecode.isISB();
        mDataBarrier = instructionDecode.isDataBarrier();
    }

    /**
     * Example: an ARM branch decoded with offset 0x10 is stored as 0x18. ARM64, Jazelle and
     * UNKNOWN keep the offset unchanged.
     */
    private void setBranchOffset(int offset)
    {
        // for ARM/THUMB state the PC is different, +8 for ARM and +4 for thumb, this is because of pipeline stages
        switch (mInstructionSet)
		{
		case ARM:
			offset += 8;
			break;
		case THUMB:
		case THUMBEE:
			offset += 4;

			// Hack for Thumb - the BLX branch offset is aligned to a 4 byte boundary...
			// Save this off so we do not lose this information.
			if (isExchange())
			{
				mThumbBLX = true;
			}
			break;
		default:
			// No adjustment for other instruction sets
			break;
		}

        mBranchOffset = offset;
    }

    /**
     * Passing false leaves the earlier branch flags as they were.
     */
    private void setBranchDirect(boolean set)
    {
        if (set)
        {
            mBranch = true;
            mBranchDirect = true;
        }
    }

    /**
     * Clears mBranchDirect only when set is true, while mBranch stays true.
     */
    private void setBranchIndirect(boolean set)
    {
        if (set)
        {
            mBranch = true;
            mBranchDirect = false;
        }
    }
}
