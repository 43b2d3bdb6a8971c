/* Stand-in for the debugger engine's instruction decoder (not served): a small decoder that classifies A32, T32 and A64 encodings (branches and their offsets, barriers, loads and stores). */
package com.belbelio.debug.icodec;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.icodec.swig.GenericBarrierOperation;
import com.belbelio.debug.icodec.swig.GenericBranchImmOperation;
import com.belbelio.debug.icodec.swig.GenericBranchRegOperation;
import com.belbelio.debug.icodec.swig.GenericInstruction;
import com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode;
import com.belbelio.debug.icodec.swig.GenericProcStateOperation;
import com.belbelio.debug.icodec.swig.GenericWidth;

public final class InstructionDecoder
{
    private static final InstructionDecoder INSTANCE = new InstructionDecoder();

    private static final GenericInstructionMajorOpcode OTHER = GenericInstructionMajorOpcode.gimop_other;
    private static final GenericInstructionMajorOpcode LOAD_STORE = GenericInstructionMajorOpcode.gimop_load_store;
    private static final GenericInstructionMajorOpcode BRANCH_IMM = GenericInstructionMajorOpcode.gimop_branch_imm;
    private static final GenericInstructionMajorOpcode BRANCH_REG = GenericInstructionMajorOpcode.gimop_branch_reg;

    private InstructionDecoder()
    {
    }

    public static InstructionDecoder getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param opcode the encoding; for T32 the first halfword is in bits 31..16 (and bits 15..0 are the
     *            second halfword of a 32-bit instruction)
     */
    public Instruction decode(long opcode, IArchitecture architecture, IInstructionSet instructionSet) throws DebugException
    {
        int op = (int) opcode;
        if (instructionSet == ARMInstructionSets.THUMB || instructionSet == ARMInstructionSets.THUMB2EE)
        {
            return new Instruction(thumb(op >>> 16, op & 0xFFFF));
        }
        if (instructionSet == ARMInstructionSets.ARM)
        {
            return new Instruction(arm(op));
        }
        if (instructionSet == ARMInstructionSets.A64)
        {
            return new Instruction(a64(op));
        }
        throw new DebugException("No decoder for the instruction set " + instructionSet);
    }

    /** @return the size in bytes of the T32 instruction whose first halfword is given */
    public static int thumbSize(int firstHalfword)
    {
        return ((firstHalfword >>> 11) & 0x1F) >= 0x1D ? 4 : 2;
    }

    private static long sext(long value, int bits)
    {
        return (value << (64 - bits)) >> (64 - bits);
    }

    private static GenericInstruction make(boolean wide, boolean conditional, GenericInstructionMajorOpcode major,
        Enum<?> minor, long immediate, int read, int write)
    {
        return new GenericInstruction(wide ? GenericWidth.giw_W : GenericWidth.giw_N, conditional, major,
            minor == null ? 0 : minor.ordinal(), immediate, read, write);
    }

    private static GenericInstruction memory(boolean wide, boolean conditional, boolean load, int size)
    {
        return make(wide, conditional, LOAD_STORE, null, 0, load ? size : 0, load ? 0 : size);
    }

    private static GenericInstruction thumb(int hw1, int hw2)
    {
        if (thumbSize(hw1) == 2)
        {
            if ((hw1 & 0xF000) == 0xD000 && (hw1 & 0x0E00) != 0x0E00)
            {
                return make(false, true, BRANCH_IMM, GenericBranchImmOperation.giop_b, sext((hw1 & 0xFF) << 1, 9), 0, 0);
            }
            if ((hw1 & 0xF800) == 0xE000)
            {
                return make(false, false, BRANCH_IMM, GenericBranchImmOperation.giop_b, sext((hw1 & 0x7FF) << 1, 12), 0, 0);
            }
            if ((hw1 & 0xF500) == 0xB100)
            {
                long imm = (((hw1 >> 9) & 1) << 6 | ((hw1 >> 3) & 0x1F) << 1);
                return make(false, true, GenericInstructionMajorOpcode.gimop_compare_branch, null, imm, 0, 0);
            }
            if ((hw1 & 0xFF00) == 0x4700)
            {
                GenericBranchRegOperation minor = (hw1 & 0x80) != 0 ? GenericBranchRegOperation.giop_blx_reg : GenericBranchRegOperation.giop_bx;
                return make(false, false, BRANCH_REG, minor, 0, 0, 0);
            }
            if ((hw1 & 0xFF87) == 0x4687)
            {
                return make(false, false, BRANCH_REG, GenericBranchRegOperation.giop_br, 0, 0, 0);
            }
            if ((hw1 & 0xFF00) == 0xBD00)
            {
                return make(false, false, BRANCH_REG, GenericBranchRegOperation.giop_ret, 0, 4 * (Integer.bitCount(hw1 & 0xFF) + 1), 0);
            }
            if ((hw1 & 0xF000) == 0x5000)
            {
                int kind = (hw1 >> 9) & 7;
                int[] sizes = { 4, 2, 1, 1, 4, 2, 1, 2 };
                return memory(false, false, kind >= 3, sizes[kind]);
            }
            if ((hw1 & 0xE000) == 0x6000)
            {
                return memory(false, false, (hw1 & 0x0800) != 0, (hw1 & 0x1000) != 0 ? 1 : 4);
            }
            if ((hw1 & 0xE000) == 0x8000)
            {
                return memory(false, false, (hw1 & 0x0800) != 0, (hw1 & 0x1000) != 0 ? 4 : 2);
            }
            if ((hw1 & 0xF800) == 0x4800)
            {
                return memory(false, false, true, 4);
            }
            if ((hw1 & 0xF600) == 0xB400)
            {
                int count = Integer.bitCount(hw1 & 0x1FF);
                return memory(false, false, (hw1 & 0x0800) != 0, 4 * count);
            }
            if ((hw1 & 0xF000) == 0xC000)
            {
                return memory(false, false, (hw1 & 0x0800) != 0, 4 * Integer.bitCount(hw1 & 0xFF));
            }
            return make(false, false, OTHER, null, 0, 0, 0);
        }
        if ((hw1 & 0xF800) == 0xF000 && (hw2 & 0x8000) != 0)
        {
            int op1 = (hw2 >> 12) & 5;
            long s = (hw1 >> 10) & 1;
            long j1 = (hw2 >> 13) & 1;
            long j2 = (hw2 >> 11) & 1;
            if (op1 == 0)
            {
                int cond = (hw1 >> 6) & 0xF;
                if ((cond & 0xE) != 0xE)
                {
                    long imm = sext(s << 20 | j2 << 19 | j1 << 18 | (long) (hw1 & 0x3F) << 12 | (hw2 & 0x7FF) << 1, 21);
                    return make(true, true, BRANCH_IMM, GenericBranchImmOperation.giop_b, imm, 0, 0);
                }
                if ((hw1 & 0xFFF0) == 0xF3B0 && (hw2 & 0xFF00) == 0x8F00)
                {
                    switch ((hw2 >> 4) & 0xF)
                    {
                    case 4:
                        return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_dsb, 0, 0, 0);
                    case 5:
                        return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_dmb, 0, 0, 0);
                    case 6:
                        return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_isb, 0, 0, 0);
                    default:
                        break;
                    }
                    if (hw2 == 0x8F1F || hw2 == 0x8F0F)
                    {
                        return make(true, false, GenericInstructionMajorOpcode.gimop_proc_state,
                            hw2 == 0x8F1F ? GenericProcStateOperation.giop_enterx : GenericProcStateOperation.giop_leavex, 0, 0, 0);
                    }
                }
                if ((hw1 & 0xFFF0) == 0xF3C0)
                {
                    return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_bxj, 0, 0, 0);
                }
                return make(true, false, OTHER, null, 0, 0, 0);
            }
            long i1 = ~(j1 ^ s) & 1;
            long i2 = ~(j2 ^ s) & 1;
            long imm = sext(s << 24 | i1 << 23 | i2 << 22 | (long) (hw1 & 0x3FF) << 12 | (hw2 & 0x7FF) << 1, 25);
            GenericBranchImmOperation minor = op1 == 1 ? GenericBranchImmOperation.giop_b
                : op1 == 5 ? GenericBranchImmOperation.giop_bl : GenericBranchImmOperation.giop_blx_imm;
            return make(true, false, BRANCH_IMM, minor, imm, 0, 0);
        }
        if ((hw1 & 0xFFF0) == 0xE8D0 && (hw2 & 0xFFE0) == 0xF000)
        {
            return make(true, false, GenericInstructionMajorOpcode.gimop_branch_table, null, 0, (hw2 & 0x10) != 0 ? 2 : 1, 0);
        }
        boolean load = (hw1 & 0x10) != 0;
        if ((hw1 & 0xFF40) == 0xE880 || (hw1 & 0xFF40) == 0xE900)
        {
            int size = 4 * Integer.bitCount(hw2);
            if (load && (hw2 & 0x8000) != 0)
            {
                return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_ret, 0, size, 0);
            }
            return memory(true, false, load, size);
        }
        if ((hw1 & 0xFE40) == 0xE840)
        {
            return memory(true, false, load, 8);
        }
        if ((hw1 & 0xFE00) == 0xF800)
        {
            int size = 1 << ((hw1 >> 5) & 3);
            if (load && size == 4 && (hw2 >> 12) == 15)
            {
                return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_bx, 0, 4, 0);
            }
            return memory(true, false, load, size);
        }
        return make(true, false, OTHER, null, 0, 0, 0);
    }

    private static GenericInstruction arm(int op)
    {
        int cond = op >>> 28;
        boolean conditional = cond < 0xE;
        if ((op & 0x0E000000) == 0x0A000000)
        {
            long imm = sext((long) (op & 0xFFFFFF) << 2, 26);
            if (cond == 0xF)
            {
                return make(true, false, BRANCH_IMM, GenericBranchImmOperation.giop_blx_imm, imm + (((op >> 24) & 1) << 1), 0, 0);
            }
            GenericBranchImmOperation minor = (op & 0x01000000) != 0 ? GenericBranchImmOperation.giop_bl : GenericBranchImmOperation.giop_b;
            return make(true, conditional, BRANCH_IMM, minor, imm, 0, 0);
        }
        if ((op & 0x0FFFFFD0) == 0x012FFF10)
        {
            GenericBranchRegOperation minor = (op & 0x20) != 0 ? GenericBranchRegOperation.giop_blx_reg : GenericBranchRegOperation.giop_bx;
            return make(true, conditional, BRANCH_REG, minor, 0, 0, 0);
        }
        if ((op & 0x0FFFFFF0) == 0x012FFF20)
        {
            return make(true, conditional, BRANCH_REG, GenericBranchRegOperation.giop_bxj, 0, 0, 0);
        }
        if ((op & 0xFFFFFFC0) == 0xF57FF040)
        {
            GenericBarrierOperation[] barriers = { GenericBarrierOperation.giop_dsb, GenericBarrierOperation.giop_dmb,
                GenericBarrierOperation.giop_isb, GenericBarrierOperation.giop_dsb };
            return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, barriers[(op >> 4) & 3], 0, 0, 0);
        }
        boolean load = (op & 0x00100000) != 0;
        boolean toPc = ((op >> 12) & 0xF) == 15;
        if ((op & 0x0C000000) == 0x04000000 && cond != 0xF)
        {
            int size = (op & 0x00400000) != 0 ? 1 : 4;
            if (load && toPc)
            {
                return make(true, conditional, BRANCH_REG, GenericBranchRegOperation.giop_bx, 0, size, 0);
            }
            return memory(true, conditional, load, size);
        }
        if ((op & 0x0E000000) == 0x08000000 && cond != 0xF)
        {
            int size = 4 * Integer.bitCount(op & 0xFFFF);
            if (load && (op & 0x8000) != 0)
            {
                return make(true, conditional, BRANCH_REG, GenericBranchRegOperation.giop_ret, 0, size, 0);
            }
            return memory(true, conditional, load, size);
        }
        if ((op & 0x0E000090) == 0x00000090 && (op & 0x60) != 0)
        {
            return memory(true, conditional, load || (op & 0x60) == 0x40, (op & 0x60) == 0x20 ? 2 : 8);
        }
        if ((op & 0x0DE0F000) == 0x01A0F000)
        {
            return make(true, conditional, BRANCH_REG, GenericBranchRegOperation.giop_br, 0, 0, 0);
        }
        return make(true, conditional, OTHER, null, 0, 0, 0);
    }

    private static GenericInstruction a64(int op)
    {
        if ((op & 0x7C000000) == 0x14000000)
        {
            GenericBranchImmOperation minor = op < 0 ? GenericBranchImmOperation.giop_bl : GenericBranchImmOperation.giop_b;
            return make(true, false, BRANCH_IMM, minor, sext((long) (op & 0x3FFFFFF) << 2, 28), 0, 0);
        }
        if ((op & 0xFF000010) == 0x54000000)
        {
            return make(true, true, BRANCH_IMM, GenericBranchImmOperation.giop_b, sext((long) ((op >> 5) & 0x7FFFF) << 2, 21), 0, 0);
        }
        if ((op & 0x7E000000) == 0x34000000)
        {
            return make(true, true, GenericInstructionMajorOpcode.gimop_compare_branch, null, sext((long) ((op >> 5) & 0x7FFFF) << 2, 21), 0, 0);
        }
        if ((op & 0x7E000000) == 0x36000000)
        {
            return make(true, true, GenericInstructionMajorOpcode.gimop_test_and_branch, null, sext((long) ((op >> 5) & 0x3FFF) << 2, 16), 0, 0);
        }
        switch (op & 0xFFFFFC1F)
        {
        case 0xD61F0000:
            return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_br, 0, 0, 0);
        case 0xD63F0000:
            return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_blr, 0, 0, 0);
        case 0xD65F0000:
            return make(true, false, BRANCH_REG, GenericBranchRegOperation.giop_ret, 0, 0, 0);
        default:
            break;
        }
        switch (op & 0xFFFFF0FF)
        {
        case 0xD50330DF:
            return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_isb, 0, 0, 0);
        case 0xD503309F:
            return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_dsb, 0, 0, 0);
        case 0xD50330BF:
            return make(true, false, GenericInstructionMajorOpcode.gimop_barrier, GenericBarrierOperation.giop_dmb, 0, 0, 0);
        default:
            break;
        }
        if ((op & 0x0A000000) == 0x08000000)
        {
            return memory(true, false, (op & 0x00400000) != 0, 1 << (op >>> 30));
        }
        return make(true, false, OTHER, null, 0, 0, 0);
    }
}
