/* Stand-in for the debugger engine's instruction decoder (not served): a decoded instruction. */
package com.belbelio.debug.icodec;

import com.belbelio.debug.icodec.swig.GenericInstruction;

public class Instruction
{
    private final GenericInstruction mInstruction;

    public Instruction(GenericInstruction instruction)
    {
        mInstruction = instruction;
    }

    public GenericInstruction getInstruction()
    {
        return mInstruction;
    }
}
