/* Stand-in for the debugger engine (not served): values, C types and C expressions of the simulated target (numbers, symbols, registers, the unary, binary and index operators, sizeof); variables are typed by the image's debug information, else by their symbol size. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.types.CArrayType;
import com.belbelio.debug.service.types.CBaseType;
import com.belbelio.debug.service.types.CDerivedType;
import com.belbelio.debug.service.types.CPointerType;
import com.belbelio.debug.service.types.CTypedef;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.types.ITypeService;
import com.belbelio.debug.service.types.ITypeStructure;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debug.service.variables.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class Values implements IValueService, ITypeService
{
    static final CBaseType INT = new CBaseType("int", 4, true);
    static final CBaseType UINT = new CBaseType("unsigned int", 4, false);
    static final CBaseType UCHAR = new CBaseType("unsigned char", 1, false);
    static final CBaseType SHORT = new CBaseType("short", 2, true);
    static final CBaseType LONGLONG = new CBaseType("long long", 8, true);
    static final CBaseType VOID = new CBaseType("void", 1, false);
    static final CBaseType CODE = new CBaseType("code", 2, false);

    private final Sim mSim;

    Values(Sim sim)
    {
        mSim = sim;
    }

    /** The type of a data symbol of that size. */
    static IType typeForSize(long size)
    {
        switch ((int) size)
        {
        case 1:
            return UCHAR;
        case 2:
            return SHORT;
        case 4:
            return INT;
        case 8:
            return LONGLONG;
        default:
            return new CArrayType(UCHAR, size);
        }
    }

    static IType strip(IType type)
    {
        IType t = type;
        while (t instanceof CDerivedType && !(t instanceof CPointerType) && !(t instanceof CArrayType))
        {
            t = ((CDerivedType) t).getBaseType();
        }
        return t;
    }

    // ---- expressions

    /** The binary operators by precedence, the lowest first. */
    private static final List<List<String>> BINARY = List.of(List.of("||"), List.of("&&"), List.of("|"), List.of("^"),
        List.of("&"), List.of("==", "!="), List.of("<", ">", "<=", ">="), List.of("<<", ">>"), List.of("+", "-"),
        List.of("*", "/", "%"));

    Value evaluate(String expression) throws DebugException
    {
        Parser p = new Parser(expression);
        Value v = p.binary(0);
        p.skip();
        if (p.mPos < expression.length())
        {
            throw new DebugException("Unexpected \"" + expression.substring(p.mPos) + "\" in " + expression);
        }
        return v;
    }

    private final class Parser
    {
        private final String mText;
        int mPos;

        Parser(String text)
        {
            mText = text;
        }

        void skip()
        {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
            {
                mPos++;
            }
        }

        boolean eat(char c)
        {
            skip();
            if (mPos < mText.length() && mText.charAt(mPos) == c)
            {
                mPos++;
                return true;
            }
            return false;
        }

        /** @return the binary operator at the position (the longest that matches), or null */
        String operator()
        {
            skip();
            String found = null;
            for (List<String> level : BINARY)
            {
                for (String op : level)
                {
                    if (mText.startsWith(op, mPos) && (found == null || op.length() > found.length()))
                    {
                        found = op;
                    }
                }
            }
            return found;
        }

        /** Operands joined by the operators of that precedence level and the levels above it, left to right. */
        Value binary(int level) throws DebugException
        {
            if (level == BINARY.size())
            {
                return unary();
            }
            Value v = binary(level + 1);
            for (String op = operator(); op != null && BINARY.get(level).contains(op); op = operator())
            {
                mPos += op.length();
                v = operate(v, op, binary(level + 1));
            }
            return v;
        }

        Value unary() throws DebugException
        {
            skip();
            int start = mPos;
            if (mText.startsWith("sizeof", mPos) && !mText.substring(mPos + 6).matches("^[\\w$].*"))
            {
                mPos += 6;
                long size = unary().getType().getSize();
                return computed(text(start), UINT, size);
            }
            if (eat('&'))
            {
                Value v = unary();
                if (!(v.getLocation() instanceof AddressLocation))
                {
                    throw new DebugException("Cannot take the address of " + v.getLongName());
                }
                long a = ((AddressLocation) v.getLocation()).getAddress().getAddress();
                return computed(text(start), new CPointerType(v.getType()), a);
            }
            if (eat('*'))
            {
                Value v = decay(unary());
                IType t = strip(v.getType());
                IType base = t instanceof CPointerType ? ((CPointerType) t).getBaseType() : INT;
                return new Value(text(start), text(start), base == VOID ? INT : base,
                    new AddressLocation(Sim.address(integer(v))), null);
            }
            if (eat('-'))
            {
                Value v = unary();
                return computed(text(start), INT, -integer(v));
            }
            if (eat('!'))
            {
                Value v = decay(unary());
                return computed(text(start), INT, integer(v) == 0 ? 1 : 0);
            }
            if (eat('~'))
            {
                Value v = unary();
                return computed(text(start), isUnsigned(v, 4) ? UINT : INT, ~integer(v));
            }
            if (eat('('))
            {
                Value v = binary(0);
                if (!eat(')'))
                {
                    throw new DebugException("Missing ) in " + mText);
                }
                return postfix(new Value(text(start), text(start), v.getType(), v.getLocation(), v.getBytes()), start);
            }
            return postfix(primary(), start);
        }

        /** value, indexed as value[i][j] ... when brackets follow */
        Value postfix(Value value, int start) throws DebugException
        {
            Value v = value;
            while (eat('['))
            {
                long index = integer(binary(0));
                if (!eat(']'))
                {
                    throw new DebugException("Missing ] in " + mText);
                }
                Value p = decay(v);
                IType t = strip(p.getType());
                if (!(t instanceof CPointerType))
                {
                    throw new DebugException("Cannot index " + v.getLongName());
                }
                IType base = ((CPointerType) t).getBaseType();
                v = new Value(text(start), text(start), base, new AddressLocation(Sim.address(integer(p) + index * base.getSize())), null);
            }
            return v;
        }

        String text(int start)
        {
            return mText.substring(start, mPos).trim();
        }

        Value primary() throws DebugException
        {
            skip();
            int start = mPos;
            if (mPos >= mText.length())
            {
                throw new DebugException("Expression expected: " + mText);
            }
            char c = mText.charAt(mPos);
            if (Character.isDigit(c))
            {
                while (mPos < mText.length() && Character.isLetterOrDigit(mText.charAt(mPos)))
                {
                    mPos++;
                }
                String n = text(start).toLowerCase().replaceAll("[ul]+$", "");
                try
                {
                    long value = n.startsWith("0x") ? Long.parseUnsignedLong(n.substring(2), 16)
                        : n.startsWith("0b") ? Long.parseLong(n.substring(2), 2) : Long.parseLong(n);
                    return computed(text(start), value > 0x7FFFFFFFL || text(start).toLowerCase().contains("u") ? UINT : INT, value);
                }
                catch (NumberFormatException e)
                {
                    throw new DebugException("Not a number: " + text(start));
                }
            }
            if (c == '\'' && mPos + 2 < mText.length() && mText.charAt(mPos + 2) == '\'')
            {
                mPos += 3;
                return computed(text(start), INT, mText.charAt(start + 1));
            }
            if (c == '"')
            {
                int close = mText.indexOf("\":", mPos + 1);
                if (close < 0)
                {
                    throw new DebugException("Unexpected \" in " + mText);
                }
                mPos = close + 2;
                while (mPos < mText.length() && (Character.isJavaIdentifierPart(mText.charAt(mPos))))
                {
                    mPos++;
                }
                return symbol(text(start));
            }
            if (c == '$' || Character.isJavaIdentifierStart(c))
            {
                mPos++;
                while (mPos < mText.length() && Character.isJavaIdentifierPart(mText.charAt(mPos)))
                {
                    mPos++;
                }
                return symbol(text(start));
            }
            throw new DebugException("Unexpected \"" + mText.substring(mPos) + "\" in " + mText);
        }
    }

    private Value add(Value a, Value b, int sign) throws DebugException
    {
        IType t = strip(a.getType());
        long scale = t instanceof CPointerType ? Math.max(1, ((CPointerType) t).getBaseType().getSize()) : 1;
        return computed(a.getLongName() + (sign > 0 ? " + " : " - ") + b.getLongName(), t instanceof CPointerType ? t : INT,
            integer(a) + sign * scale * integer(b));
    }

    /**
     * a op b: a pointer plus or minus a number, else in the type C converts both to: the wider (at least int),
     * unsigned when an operand of that width is; comparisons and logical operators give an int 0 or 1.
     */
    private Value operate(Value value, String op, Value other) throws DebugException
    {
        Value a = decay(value);
        Value b = decay(other);
        if ((op.equals("+") || op.equals("-")) && strip(a.getType()) instanceof CPointerType)
        {
            return add(a, b, op.equals("+") ? 1 : -1);
        }
        String name = value.getLongName() + " " + op + " " + other.getLongName();
        long size = Math.max(4, Math.max(a.getType().getSize(), b.getType().getSize()));
        boolean unsigned = isUnsigned(a, size) || isUnsigned(b, size);
        long l = integer(a);
        long r = integer(b);
        if (unsigned && size == 4)
        {
            l &= 0xFFFFFFFFL;
            r &= 0xFFFFFFFFL;
        }
        if ((op.equals("/") || op.equals("%")) && r == 0)
        {
            throw new DebugException("Division by zero in " + name);
        }
        int order = unsigned ? Long.compareUnsigned(l, r) : Long.compare(l, r);
        long n = switch (op)
        {
        case "+" -> l + r;
        case "-" -> l - r;
        case "*" -> l * r;
        case "/" -> unsigned ? Long.divideUnsigned(l, r) : l / r;
        case "%" -> unsigned ? Long.remainderUnsigned(l, r) : l % r;
        case "<<" -> l << r;
        case ">>" -> unsigned ? l >>> r : l >> r;
        case "&" -> l & r;
        case "^" -> l ^ r;
        case "|" -> l | r;
        case "<" -> order < 0 ? 1 : 0;
        case ">" -> order > 0 ? 1 : 0;
        case "<=" -> order <= 0 ? 1 : 0;
        case ">=" -> order >= 0 ? 1 : 0;
        case "==" -> order == 0 ? 1 : 0;
        case "!=" -> order != 0 ? 1 : 0;
        case "&&" -> l != 0 && r != 0 ? 1 : 0;
        default -> l != 0 || r != 0 ? 1 : 0;
        };
        boolean truth = List.of("<", ">", "<=", ">=", "==", "!=", "&&", "||").contains(op);
        return computed(name, truth ? INT : size == 8 ? LONGLONG : unsigned ? UINT : INT, n);
    }

    private static boolean isUnsigned(Value v, long size)
    {
        IType t = strip(v.getType());
        return t.getSize() == size && (t instanceof CPointerType || t instanceof CBaseType && !((CBaseType) t).isSigned());
    }

    /** An array stands for the address of its first element, as C converts it. */
    private static Value decay(Value v)
    {
        IType t = strip(v.getType());
        if (t instanceof CArrayType && v.getLocation() instanceof AddressLocation)
        {
            return computed(v.getLongName(), new CPointerType(((CArrayType) t).getBaseType()),
                ((AddressLocation) v.getLocation()).getAddress().getAddress());
        }
        return v;
    }

    static Value computed(String name, IType type, long value)
    {
        return new Value(name, name, type, null, Memory.bytes(value, (int) Math.max(1, Math.min(8, type.getSize()))));
    }

    /** A name: a register ($pc, or r0 when no symbol has that name), $ENTRYPOINT, a local or global variable or a function. */
    Value symbol(String name) throws DebugException
    {
        Long entry = name.equals("$ENTRYPOINT") ? mSim.entryPoint() : null;
        if (entry != null)
        {
            return computed(name, new CPointerType(CODE), entry);
        }
        if (name.startsWith("$"))
        {
            int r = Registers.index(name);
            if (r < 0)
            {
                throw new DebugException("No register " + name);
            }
            return mSim.mRegisters.value(r);
        }
        // the innermost local of that name hides the others and the globals
        Value local = null;
        for (IVariable v : mSim.listLocals(null))
        {
            local = v.getLongName().equals(name) ? (Value) v : local;
        }
        if (local != null)
        {
            return local;
        }
        Image.Global g = mSim.mSymbols.global(name);
        if (g != null)
        {
            return variable(g);
        }
        Func f = mSim.mSymbols.function(name);
        if (f != null)
        {
            // the function's address, as the views go there; the Thumb bit is no part of it
            return computed(name, new CPointerType(CODE), f.mStart);
        }
        int r = Registers.index(name);
        if (r >= 0)
        {
            return mSim.mRegisters.value(r);
        }
        throw new DebugException("No symbol \"" + name + "\" in the loaded images");
    }

    static Variable variable(Image.Global g)
    {
        return new Variable(g.name(), g.type(), new AddressLocation(Sim.address(g.address())), g.global(),
            !g.global());
    }

    byte[] bytes(IValue value)
    {
        Value v = (Value) value;
        if (v.getBytes() != null)
        {
            return v.getBytes();
        }
        int size = (int) Math.max(1, v.getType().getSize());
        if (v.getLocation() instanceof RegisterLocation)
        {
            return Memory.bytes(mSim.mRegisters.get(((Registers.Reg) ((RegisterLocation) v.getLocation()).getRegister()).mIndex), size);
        }
        if (v.getLocation() instanceof AddressLocation)
        {
            return mSim.mMemory.read(((AddressLocation) v.getLocation()).getAddress().getAddress(), size);
        }
        return new byte[size];
    }

    long integer(IValue value)
    {
        byte[] b = bytes(value);
        int n = Math.min(8, b.length);
        long v = 0;
        for (int i = n - 1; i >= 0; i--)
        {
            v = v << 8 | (b[i] & 0xFF);
        }
        IType t = strip(((Value) value).getType());
        if (t instanceof CBaseType && ((CBaseType) t).isSigned() && n < 8)
        {
            v = (v << (64 - 8 * n)) >> (64 - 8 * n);
        }
        return v;
    }

    String format(IValue value)
    {
        Value v = (Value) value;
        IType t = strip(v.getType());
        if (t instanceof CArrayType || t instanceof Dwarf.Struct)
        {
            StringBuilder sb = new StringBuilder("{");
            List<IValue> children = children(v, 0, 17);
            for (IValue child : children.subList(0, Math.min(16, children.size())))
            {
                sb.append(sb.length() > 1 ? ", " : "").append(format(child));
            }
            return sb.append(children.size() > 16 ? ", ...}" : "}").toString();
        }
        long n = integer(v);
        if (t instanceof CPointerType || v.getLocation() instanceof RegisterLocation || t == VOID)
        {
            String s = String.format("0x%08X", n & 0xFFFFFFFFL);
            Func f = t instanceof CPointerType ? mSim.mSymbols.function(n & ~1L) : null;
            return f == null ? s : s + " <" + f.mName + (f.mStart == (n & ~1L) ? "" : "+" + ((n & ~1L) - f.mStart)) + ">";
        }
        if (t instanceof CBaseType && !((CBaseType) t).isSigned())
        {
            return Long.toUnsignedString(n & (t.getSize() >= 8 ? -1L : (1L << (8 * t.getSize())) - 1));
        }
        return Long.toString(n);
    }

    List<IValue> children(Value v, int start, int count)
    {
        List<IValue> out = new ArrayList<>();
        IType t = strip(v.getType());
        if (t instanceof CArrayType && v.getLocation() instanceof AddressLocation)
        {
            IType base = ((CArrayType) t).getBaseType();
            long a = ((AddressLocation) v.getLocation()).getAddress().getAddress();
            for (int i = start; i < Math.min(((CArrayType) t).getLength(), (long) start + count); i++)
            {
                String name = v.getLongName() + "[" + i + "]";
                out.add(new Value(name, "[" + i + "]", base, new AddressLocation(Sim.address(a + i * base.getSize())), null));
            }
        }
        else if (t instanceof Dwarf.Struct && v.getLocation() instanceof AddressLocation)
        {
            List<Dwarf.Member> members = ((Dwarf.Struct) t).members();
            long a = ((AddressLocation) v.getLocation()).getAddress().getAddress();
            for (int i = start; i < Math.min(members.size(), (long) start + count); i++)
            {
                Dwarf.Member m = members.get(i);
                out.add(new Value(v.getLongName() + "." + m.name(), m.name(), m.type(), new AddressLocation(Sim.address(a + m.offset())), null));
            }
        }
        else if (t instanceof CPointerType && ((CPointerType) t).getBaseType() != CODE && start == 0 && count > 0)
        {
            IType base = ((CPointerType) t).getBaseType();
            out.add(new Value("*" + v.getLongName(), "*" + v.getLongName(), base == VOID ? UCHAR : base,
                new AddressLocation(Sim.address(integer(v))), null));
        }
        return out;
    }

    // ---- IValueService

    @Override
    public String getLongName(IValue value)
    {
        return value.getLongName();
    }

    @Override
    public String getShortName(IValue value) throws DebugException
    {
        return ((Value) value).getShortName();
    }

    @Override
    public String getDisplayName(IValue value)
    {
        return value.getLongName();
    }

    @Override
    public String getDescription(IValue value)
    {
        Value v = (Value) value;
        return v.getType().getName() + (v.getLocation() == null ? "" : " at " + v.getLocation());
    }

    @Override
    public String getID(IValue value)
    {
        return value.getLongName();
    }

    @Override
    public IType getType(IValue value)
    {
        return ((Value) value).getType();
    }

    @Override
    public Location getLocation(IValue value)
    {
        // a computed value (&x, a number) lies nowhere: a location without addresses or registers
        Location location = ((Value) value).getLocation();
        return location != null ? location : new Location()
        {
            @Override
            public String getLocationAsString()
            {
                return "";
            }
        };
    }

    @Override
    public String getValue(IExecutionContext context, IValue value) throws DebugException
    {
        return format(value);
    }

    @Override
    public List<String> getValue(IExecutionContext context, List<IValue> values) throws DebugException
    {
        List<String> out = new ArrayList<>();
        for (IValue v : values)
        {
            out.add(format(v));
        }
        return out;
    }

    @Override
    public IAddress getValueAsAddress(IExecutionContext context, IValue value) throws DebugException
    {
        return Sim.address(integer(value));
    }

    @Override
    public IAddress getPointerAddress(IValue value)
    {
        return strip(((Value) value).getType()) instanceof CPointerType ? Sim.address(integer(value)) : null;
    }

    @Override
    public byte[] getRawValue(IValue value)
    {
        // a number or pointer most significant byte first, as the debugger's number formats read it
        byte[] b = bytes(value).clone();
        IType t = strip(((Value) value).getType());
        if ((t instanceof CBaseType || t instanceof CPointerType) && mSim.byteOrder() == ByteOrder.LE)
        {
            for (int i = 0; i < b.length / 2; i++)
            {
                byte x = b[i];
                b[i] = b[b.length - 1 - i];
                b[b.length - 1 - i] = x;
            }
        }
        return b;
    }

    @Override
    public List<byte[]> getRawValue(List<IValue> values)
    {
        List<byte[]> out = new ArrayList<>();
        for (IValue v : values)
        {
            out.add(getRawValue(v));
        }
        return out;
    }

    @Override
    public int getChildCount(IValue value)
    {
        return children((Value) value, 0, Integer.MAX_VALUE).size();
    }

    @Override
    public IValue getChild(IValue value, int index)
    {
        List<IValue> c = children((Value) value, index, 1);
        return c.isEmpty() ? null : c.get(0);
    }

    @Override
    public List<IValue> getChildren(IValue value) throws DebugException
    {
        return children((Value) value, 0, Integer.MAX_VALUE);
    }

    @Override
    public List<IValue> getChildren(IValue value, int start, int count) throws DebugException
    {
        return children((Value) value, start, count);
    }

    @Override
    public void writeExpr(IValue value, String expression) throws DebugException
    {
        Value v = (Value) value;
        long n = integer(evaluate(expression));
        if (v.getLocation() instanceof RegisterLocation)
        {
            mSim.writeRegister(((Registers.Reg) ((RegisterLocation) v.getLocation()).getRegister()).mIndex, n);
        }
        else if (v.getLocation() instanceof AddressLocation)
        {
            mSim.mMemory.write(((AddressLocation) v.getLocation()).getAddress().getAddress(),
                Memory.bytes(n, (int) Math.min(8, v.getType().getSize())));
        }
        else
        {
            throw new DebugException(v.getLongName() + " is not an lvalue");
        }
    }

    @Override
    public void preReadValues(Collection<? extends IValue> values)
    {
        // values are read from the simulated target when asked for
    }

    @Override
    public boolean isReadable(IValue value)
    {
        return true;
    }

    @Override
    public boolean isWritable(IValue value)
    {
        return isLValue(value);
    }

    @Override
    public boolean isLValue(IValue value)
    {
        return ((Value) value).getLocation() != null;
    }

    @Override
    public boolean isRegister(IValue value)
    {
        return ((Value) value).getLocation() instanceof RegisterLocation;
    }

    @Override
    public boolean isThis(IValue value)
    {
        return false;
    }

    @Override
    public boolean isExternal(Variable variable)
    {
        return variable.isExternal();
    }

    @Override
    public boolean isFileScopedGlobal(Variable variable)
    {
        return variable.isFileScoped();
    }

    @Override
    public boolean isStaticLocal(Variable variable)
    {
        return false;
    }

    @Override
    public boolean isStaticMember(Variable variable)
    {
        return false;
    }

    // ---- ITypeService

    @Override
    public String getShortName(IType type)
    {
        return type.getName();
    }

    @Override
    public String getLongName(IType type)
    {
        return type.getName();
    }

    @Override
    public long getSize(IType type)
    {
        // in bits, as the debugger's formats read a value's size
        return type.getSize() * 8;
    }

    @Override
    public IType getBaseType(IType type)
    {
        return type instanceof CDerivedType ? ((CDerivedType) type).getBaseType() : type;
    }

    @Override
    public boolean isBaseType(IType type)
    {
        return type instanceof CBaseType;
    }

    @Override
    public boolean isDerivedType(IType type)
    {
        return type instanceof CDerivedType;
    }

    @Override
    public boolean isPointerType(IType type)
    {
        return strip(type) instanceof CPointerType;
    }

    @Override
    public boolean isReferenceType(IType type)
    {
        return false;
    }

    @Override
    public boolean isPointerToMemberType(IType type)
    {
        return false;
    }

    @Override
    public boolean isArrayType(IType type)
    {
        return strip(type) instanceof CArrayType;
    }

    @Override
    public boolean isStructureType(IType type)
    {
        return type instanceof ITypeStructure;
    }

    @Override
    public boolean isEnumerationType(IType type)
    {
        return false;
    }

    @Override
    public boolean isFunctionType(IType type)
    {
        return type == CODE;
    }

    /** Arrays of char are strings. */
    @Override
    public boolean isString(IType type)
    {
        IType t = strip(type);
        return t instanceof CArrayType && ((CArrayType) t).getBaseType().getSize() == 1 && !(type instanceof CTypedef);
    }

    @Override
    public boolean isBitfield(IType type)
    {
        return false;
    }

    @Override
    public int getBitfieldSize(IType type)
    {
        return 0;
    }

    @Override
    public Map<String, Integer> getEnum(IType type)
    {
        return Map.of();
    }
}
