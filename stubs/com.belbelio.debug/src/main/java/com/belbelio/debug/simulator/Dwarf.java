/* Stand-in for the debugger engine (not served): the C types, variables and function scopes an image's DWARF information describes, and where a function's parameters and locals lie on the simulated core. */
package com.belbelio.debug.simulator;

import static com.belbelio.debug.core.imagereader.nelf.DebugInfo.*;

import com.belbelio.debug.core.imagereader.nelf.DebugInfo;
import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.types.CArrayType;
import com.belbelio.debug.service.types.CBaseType;
import com.belbelio.debug.service.types.CConstType;
import com.belbelio.debug.service.types.CPointerType;
import com.belbelio.debug.service.types.CRestrictType;
import com.belbelio.debug.service.types.CTypedef;
import com.belbelio.debug.service.types.CVolatileType;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.types.ITypeStructure;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debug.service.variables.Variable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Dwarf
{
    /** A structure or union: its members at their offsets. */
    record Struct(String name, long size, List<Member> members) implements ITypeStructure
    {
        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public long getSize()
        {
            return size;
        }
    }

    /** A member of a structure or union: its name, type and offset from the start. */
    record Member(String name, IType type, long offset)
    {
    }

    /** A function or a block in one: its code, its parameters and locals, its blocks. */
    private record Scope(long low, long high, byte[] frameBase, List<DebugInfo.Die> variables, List<Scope> blocks)
    {
    }

    private final Map<Long, DebugInfo.Die> mDies;
    private final Map<Long, IType> mTypes = new HashMap<>();
    private final long mOffset;
    private final ByteOrder mOrder;
    private final boolean m64;
    /** The types of the variables at fixed addresses, by address. */
    private final Map<Long, IType> mAddressed = new HashMap<>();
    private final List<Scope> mFunctions = new ArrayList<>();

    Dwarf(ELFFile elf, long offset) throws DebugException
    {
        mDies = elf.getDebugInfo();
        mOffset = offset;
        mOrder = elf.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        m64 = elf.is64();
        for (DebugInfo.Die d : mDies.values())
        {
            byte[] location = d.attributes().get(AT_LOCATION) instanceof byte[] b ? b : null;
            // a variable at a fixed address: DW_OP_addr alone
            if (d.tag() == TAG_VARIABLE && location != null && location.length == (m64 ? 9 : 5) && location[0] == 0x03)
            {
                mAddressed.put(evaluate(location, 0, 0, null)[0], type(declaration(d)));
            }
            else if (d.tag() == TAG_SUBPROGRAM && d.attributes().containsKey(AT_LOW_PC))
            {
                mFunctions.add(scope(d, (byte[]) d.attributes().get(AT_FRAME_BASE), 0, 0));
            }
        }
    }

    /** @return the type of the variable at address; one of its size where the image describes none there */
    IType typeAt(long address, long size)
    {
        IType type = mAddressed.get(address);
        return type != null ? type : Values.typeForSize(size);
    }

    private Scope scope(DebugInfo.Die d, byte[] frameBase, long low, long high)
    {
        long start = d.number(AT_LOW_PC, low - mOffset) + mOffset;
        Scope s = new Scope(start, d.number(AT_HIGH_PC, high - mOffset) + mOffset, frameBase, new ArrayList<>(), new ArrayList<>());
        for (DebugInfo.Die c : d.children())
        {
            if ((c.tag() == TAG_PARAMETER || c.tag() == TAG_VARIABLE) && c.attributes().get(AT_LOCATION) instanceof byte[])
            {
                s.variables().add(c);
            }
            else if (c.tag() == TAG_BLOCK)
            {
                s.blocks().add(scope(c, frameBase, s.low(), s.high()));
            }
        }
        return s;
    }

    /** A variable defined apart from its declaration takes its name and type from the declaration. */
    private DebugInfo.Die declaration(DebugInfo.Die d)
    {
        Object spec = d.attributes().get(AT_SPECIFICATION);
        return spec == null ? d : mDies.get(spec);
    }

    /** @return the type that d's DW_AT_type names (void when it names none) */
    private IType type(DebugInfo.Die d)
    {
        Object ref = d.attributes().get(AT_TYPE);
        if (ref == null)
        {
            return Values.VOID;
        }
        IType known = mTypes.get(ref);
        if (known != null)
        {
            return known;
        }
        DebugInfo.Die t = mDies.get(ref);
        String name = t.name();
        long size = t.number(AT_BYTE_SIZE, 0);
        IType type;
        switch (t.tag())
        {
        case TAG_BASE:
            long encoding = t.number(AT_ENCODING, 5);
            // DW_ATE_signed, DW_ATE_signed_char, DW_ATE_signed_fixed
            type = new CBaseType(name, size, encoding == 5 || encoding == 6 || encoding == 0x0d);
            break;
        case TAG_ENUMERATION:
            type = new CBaseType("enum " + (name == null ? "{...}" : name), size, false);
            break;
        case TAG_POINTER:
            type = new CPointerType(type(t));
            break;
        case TAG_TYPEDEF:
            type = new CTypedef(name, type(t));
            break;
        case TAG_CONST:
            type = new CConstType(type(t));
            break;
        case TAG_VOLATILE:
            type = new CVolatileType(type(t));
            break;
        case TAG_RESTRICT:
            type = new CRestrictType(type(t));
            break;
        case TAG_SUBROUTINE_TYPE:
            type = Values.CODE;
            break;
        case TAG_ARRAY:
            type = type(t);
            for (int i = t.children().size() - 1; i >= 0; i--)
            {
                DebugInfo.Die range = t.children().get(i);
                if (range.tag() == TAG_SUBRANGE)
                {
                    type = new CArrayType(type, range.number(AT_COUNT, range.number(AT_UPPER_BOUND, -1) + 1));
                }
            }
            break;
        case TAG_STRUCTURE:
        case TAG_UNION:
            Struct s = new Struct((t.tag() == TAG_UNION ? "union " : "struct ") + (name == null ? "{...}" : name), size, new ArrayList<>());
            // in the map before its members, which may point back to it
            mTypes.put((Long) ref, s);
            for (DebugInfo.Die m : t.children())
            {
                if (m.tag() == TAG_MEMBER)
                {
                    s.members().add(new Member(m.name(), type(m), m.number(AT_MEMBER_LOCATION, 0)));
                }
            }
            return s;
        default:
            type = Values.typeForSize(size);
            break;
        }
        mTypes.put((Long) ref, type);
        return type;
    }

    /** @return the parameters and locals of the function at pc (its frame's SP sp), then those of its blocks that hold pc */
    List<IVariable> locals(long pc, long sp, Registers registers)
    {
        List<IVariable> out = new ArrayList<>();
        for (Scope f : mFunctions)
        {
            if (pc >= f.low() && pc < f.high())
            {
                long[] base = f.frameBase() == null ? null : evaluate(f.frameBase(), 0, sp, registers);
                long frameBase = base == null ? 0 : base[1] >= 0 ? registers.get((int) base[1]) : base[0];
                add(f, pc, frameBase, sp, registers, out);
            }
        }
        return out;
    }

    private void add(Scope scope, long pc, long frameBase, long sp, Registers registers, List<IVariable> out)
    {
        for (DebugInfo.Die d : scope.variables())
        {
            long[] at = evaluate((byte[]) d.attributes().get(AT_LOCATION), frameBase, sp, registers);
            if (at != null)
            {
                Location location = at[1] >= 0 ? new RegisterLocation(registers.reg((int) at[1]))
                    : new AddressLocation(Sim.address(at[0]));
                out.add(new Variable(d.name(), type(d), location, false, false));
            }
        }
        for (Scope b : scope.blocks())
        {
            if (pc >= b.low() && pc < b.high())
            {
                add(b, pc, frameBase, sp, registers, out);
            }
        }
    }

    /**
     * Evaluates a location expression of the forms compilers give variables and frame bases.
     *
     * @return {address, -1}, or {0, register} for a value held in a core register, or null for other forms
     */
    private long[] evaluate(byte[] expression, long frameBase, long sp, Registers registers)
    {
        ByteBuffer b = ByteBuffer.wrap(expression).order(mOrder);
        long value = 0;
        int register = -1;
        while (b.hasRemaining())
        {
            int op = b.get() & 0xFF;
            if (op == 0x03) // DW_OP_addr
            {
                value = (m64 ? b.getLong() : b.getInt() & 0xFFFFFFFFL) + mOffset;
            }
            else if (op == 0x91) // DW_OP_fbreg
            {
                value = frameBase + ELFFile.sleb(b);
            }
            else if (op >= 0x50 && op <= 0x50 + Registers.PC) // DW_OP_reg0 ... reg15
            {
                register = op - 0x50;
            }
            else if (op >= 0x70 && op <= 0x70 + Registers.PC) // DW_OP_breg0 ... breg15
            {
                value = registers.get(op - 0x70) + ELFFile.sleb(b);
            }
            else if (op == 0x9c) // DW_OP_call_frame_cfa
            {
                // the simulated core runs no prologue: the frame's SP still holds what it held at the call, the CFA
                value = sp;
            }
            else
            {
                return null;
            }
        }
        return new long[] { value, register };
    }
}
