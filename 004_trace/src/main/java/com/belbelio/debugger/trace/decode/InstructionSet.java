/*
 * Names the instruction-set states that trace decoding tracks for each address, and maps each one
 * to the core's instruction-set constant. UNKNOWN and JAZELLE have no such constant and return
 * null, so callers must check for null before using it. Only THUMB and THUMBEE report isThumb.
 * InstructionRecord uses that to treat every Thumb instruction as possibly conditional, and treats
 * UNKNOWN as making an instruction unknown, with size 0.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;

/**
 * Type which tells us which instruction set this location executes, the same address can be
 * thumb or ARM code, hence ISETSTATE records are relevant.
 */
public enum InstructionSet
{
    UNKNOWN()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return null;
        }
    },
    ARM()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return ARMInstructionSets.ARM;
        }
    },
    ARM64()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return ARMInstructionSets.A64;
        }
    },
    THUMB()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return ARMInstructionSets.THUMB;
        }

        @Override
        public boolean isThumb()
        {
            return true;
        }
    },
    THUMBEE()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return ARMInstructionSets.THUMB2EE;
        }

        @Override
        public boolean isThumb()
        {
            return true;
        }
    },
    JAZELLE()
    {
        @Override
        public IInstructionSet getCoreInstructionSet()
        {
            return null;
        }
    };

    /**
     * Each constant supplies its own body; a null result means the core has no matching
     * instruction set.
     */
    public abstract IInstructionSet getCoreInstructionSet();

    /**
     * This default of false applies to ARM, ARM64, UNKNOWN and JAZELLE.
     */
    public boolean isThumb()
    {
        return false;
    }
}
