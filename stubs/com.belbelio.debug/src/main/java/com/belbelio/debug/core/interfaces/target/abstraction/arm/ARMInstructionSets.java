/* Stand-in for the debugger engine's Arm instruction sets (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction.arm;

import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;

public class ARMInstructionSets
{
    public static final IInstructionSet ARM = new InstructionSets.Named("ARM", "ARM", 4, "ARM", "A32", "A");
    public static final IInstructionSet THUMB = new InstructionSets.Named("Thumb", "Thumb", 4, "Thumb", "T32", "T");
    public static final IInstructionSet THUMB2EE = new InstructionSets.Named("ThumbEE", "ThumbEE", 4, "ThumbEE", "TEE");
    public static final IInstructionSet A64 = new InstructionSets.Named("A64", "A64", 4, "A64", "AArch64");
}
