/*
 * Holds the decoded traits of one instruction as a set of flags, plus a branch offset that only
 * direct branches carry. A decoder sets the flags through the setters, and
 * InstructionRecord.setInstructionDecode later copies them into a record, where the offset is
 * adjusted for the instruction set. Most setters can only turn a flag on, so reusing an instance
 * for another instruction would carry over earlier flags. Equality and the text form both cover
 * all eleven fields.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Class used to hold information about a single instruction during decoder callbacks.
 *
 * Multiple instances of this class can be stored for different opcode values.
 */
public class InstructionDecode
{
    private boolean mBranchDirect;
    private boolean mBranchIndirect;
    private boolean m32Bit;
    private boolean mConditional;
    private boolean mMemoryAccess;
    private boolean mLink;
    private boolean mExchange;
    private boolean mSpecialWaypoint;
    /**
     * This is the raw offset as set by setBranchDirect; the +8 for ARM or +4 for Thumb is added
     * only when InstructionRecord copies it.
     */
    private int mBranchOffset;
    private boolean mISB;
	private boolean mDataBarrier;

    public InstructionDecode()
    {
    }

    @Override
    public String toString()
    {
        String str = "InstructionDecode ";
        // The offset is printed only for direct branches, because no other setter gives it a
        // meaning.
        if (mBranchDirect)        str += "mBranchDirect offset = " + mBranchOffset + " ";
        if (mBranchIndirect)      str += "mBranchIndirect ";
        if (mLink)                str += "mLink ";
        if (mExchange)            str += "mExchange ";
        if (mMemoryAccess)        str += "mMemoryAccess ";
        if (m32Bit)               str += "mIs32Bit ";
        if (mConditional)         str += "mConditional ";
        if (mSpecialWaypoint)     str += "mSpecialWaypoint ";
        if (mISB)                 str += "mISB ";
        if (mDataBarrier)         str += "mDataBarrier ";

        return str;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof InstructionDecode)
        {
            return isEqual((InstructionDecode)other);
        }
        else
        {
            // Any object that is not an InstructionDecode, including null, falls back to Object
            // identity and so compares unequal.
            return super.equals(other);
        }
    }

    /**
     * Compares every field, including the offset, so two decodes that differ only in offset are
     * not equal; a null argument throws NullPointerException.
     */
    public boolean isEqual(InstructionDecode other)
    {
        if (mBranchDirect != other.mBranchDirect)   return false;
        if (mBranchIndirect != other.mBranchIndirect)   return false;
        if (mLink != other.mLink)   return false;
        if (mExchange != other.mExchange)   return false;
        if (mMemoryAccess != other.mMemoryAccess)   return false;
        if (m32Bit != other.m32Bit)   return false;
        if (mConditional != other.mConditional)   return false;
        if (mSpecialWaypoint != other.mSpecialWaypoint)   return false;
        if (mBranchOffset != other.mBranchOffset)   return false;
        if (mISB != other.mISB)   return false;
        if (mDataBarrier != other.mDataBarrier)   return false;
        return true;
    }


    public boolean isBranchDirect()
    {
        return mBranchDirect;
    }

    public boolean isBranchIndirect()
    {
        return mBranchIndirect;
    }

    /**
     * Either kind of branch counts here; both flags can be true at once, since setBranchIndirect
     * does not clear mBranchDirect.
     */
    public boolean isBranch()
    {
        return mBranchDirect || mBranchIndirect;
    }

    public boolean is32Bit()
    {
        return m32Bit;
    }

    public boolean isConditional()
    {
        return mConditional;
    }

    public int getBranchOffset()
    {
        return mBranchOffset;
    }

    public boolean getMemoryAccess()
    {
        return mMemoryAccess;
    }

    public void setMemoryAccess(boolean memoryAccess)
    {
        mMemoryAccess = memoryAccess;
    }

    /**
     * This overload only turns the flag on, while the boolean overload can also clear it.
     */
    public void setMemoryAccess()
    {
        mMemoryAccess = true;
    }

    /**
     * Sets the flag and the offset together, and neither can be cleared afterwards. If
     * setBranchIndirect is also called, InstructionRecord applies the direct flag first and then
     * the indirect one, so the record ends up as an indirect branch.
     */
    public void setBranchDirect(int offset)
    {
        mBranchDirect = true;
        mBranchOffset = offset;
    }

    public void setBranchIndirect()
    {
        mBranchIndirect = true;
    }

    /**
     * This is one-way, like setBranchDirect and setBranchIndirect: once set, the instruction stays
     * conditional.
     */
    public void setConditional()
    {
        mConditional = true;
    }

    public boolean isLink()
    {
        return mLink;
    }

    public void setLink(boolean link)
    {
        mLink = link;
    }

    public boolean isExchange()
    {
        return mExchange;
    }

    public void setExchange(boolean exchange)
    {
        mExchange = exchange;
    }

    public void setSpecialWaypoint(boolean specialWaypoint)
    {
        mSpecialWaypoint = specialWaypoint;
    }

    public boolean isSpecialWaypoint()
    {
        return mSpecialWaypoint;
    }

    public boolean isISB()
    {
        return mISB;
    }

    public void setISB(boolean isISB)
    {
        mISB = isISB;
    }

    public void set32Bit(boolean is32Bit)
    {
        m32Bit = is32Bit;
    }

    public boolean isDataBarrier()
    {
        return mDataBarrier;
    }

    public void setDataBarrier(boolean dataBarrier)
    {
        mDataBarrier = dataBarrier;
    }
}
