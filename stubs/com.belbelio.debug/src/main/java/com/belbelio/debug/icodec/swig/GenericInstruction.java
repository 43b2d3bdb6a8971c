/* Stand-in for the debugger engine's instruction decoder (not served): what a decoded instruction is. */
package com.belbelio.debug.icodec.swig;

public class GenericInstruction
{
    private final GenericWidth mWidth;
    private final GenericConditionalExecution mCondex;
    private final GenericInstructionMajorOpcode mMajor;
    private final int mMinor;
    private final long mImmediate;
    private final int mReadSize;
    private final int mWriteSize;

    public GenericInstruction(GenericWidth width, boolean conditional, GenericInstructionMajorOpcode major, int minor,
        long immediate, int readSize, int writeSize)
    {
        mWidth = width;
        mCondex = conditional ? GenericConditionalExecution.gice_conditional : GenericConditionalExecution.gice_al;
        mMajor = major;
        mMinor = minor;
        mImmediate = immediate;
        mReadSize = readSize;
        mWriteSize = writeSize;
    }

    public GenericWidth width()
    {
        return mWidth;
    }

    public GenericConditionalExecution condex()
    {
        return mCondex;
    }

    public GenericInstructionMajorOpcode majorOpcode()
    {
        return mMajor;
    }

    /** @return the value of the minor opcode enum of the major opcode's class */
    public int minorOpcode()
    {
        return mMinor;
    }

    /** @return for a direct branch, the target less the PC (the instruction's address + 4 in Thumb, + 8 in Arm) */
    public long signedImmediate()
    {
        return mImmediate;
    }

    public int memoryReadSize()
    {
        return mReadSize;
    }

    public int memoryWriteSize()
    {
        return mWriteSize;
    }

    public boolean isBranch(GenericRegisterModel model)
    {
        switch (mMajor)
        {
        case gimop_branch_imm:
        case gimop_branch_reg:
        case gimop_compare_branch:
        case gimop_test_and_branch:
        case gimop_branch_table:
        case gimop_handler_branch:
            return true;
        default:
            return false;
        }
    }
}
