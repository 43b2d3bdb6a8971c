/* Stand-in for the debugger engine's DWARF reader (not served): the debugging information entries of .debug_info (versions 2 to 5) as a tree, beside ELFFile's line-table reader. */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DebugInfo
{
    public static final int TAG_ARRAY = 0x01;
    public static final int TAG_ENUMERATION = 0x04;
    public static final int TAG_PARAMETER = 0x05;
    public static final int TAG_BLOCK = 0x0b;
    public static final int TAG_MEMBER = 0x0d;
    public static final int TAG_POINTER = 0x0f;
    public static final int TAG_STRUCTURE = 0x13;
    public static final int TAG_SUBROUTINE_TYPE = 0x15;
    public static final int TAG_TYPEDEF = 0x16;
    public static final int TAG_UNION = 0x17;
    public static final int TAG_SUBRANGE = 0x21;
    public static final int TAG_BASE = 0x24;
    public static final int TAG_CONST = 0x26;
    public static final int TAG_SUBPROGRAM = 0x2e;
    public static final int TAG_VARIABLE = 0x34;
    public static final int TAG_VOLATILE = 0x35;
    public static final int TAG_RESTRICT = 0x37;

    public static final int AT_LOCATION = 0x02;
    public static final int AT_NAME = 0x03;
    public static final int AT_BYTE_SIZE = 0x0b;
    public static final int AT_LOW_PC = 0x11;
    public static final int AT_HIGH_PC = 0x12;
    public static final int AT_UPPER_BOUND = 0x2f;
    public static final int AT_COUNT = 0x37;
    public static final int AT_MEMBER_LOCATION = 0x38;
    public static final int AT_ENCODING = 0x3e;
    public static final int AT_FRAME_BASE = 0x40;
    public static final int AT_SPECIFICATION = 0x47;
    public static final int AT_TYPE = 0x49;

    /**
     * An entry: its offset in .debug_info, tag, attributes and children. Attribute values are Long (constants,
     * addresses, flags; references as offsets in .debug_info; DW_AT_high_pc as an address), String or byte[]
     * (blocks and expressions).
     */
    public record Die(long offset, int tag, Map<Integer, Object> attributes, List<Die> children)
    {
        public long number(int attribute, long otherwise)
        {
            Object v = attributes.get(attribute);
            return v instanceof Long ? (Long) v : otherwise;
        }

        public String name()
        {
            Object v = attributes.get(AT_NAME);
            return v instanceof String ? (String) v : null;
        }
    }

    private final ELFFile mElf;
    private final ByteBuffer mInfo;
    private final byte[] mStr;
    private final byte[] mLineStr;
    private final ByteBuffer mAbbrev;
    private final Map<Long, Map<Long, long[]>> mAbbrevTables = new HashMap<>();
    private final Map<Long, Die> mDies = new LinkedHashMap<>();

    private DebugInfo(ELFFile elf, ELFFile.Section info) throws DebugException
    {
        mElf = elf;
        ByteOrder order = elf.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        mInfo = ByteBuffer.wrap(info.bytes()).order(order);
        mStr = bytes(".debug_str");
        mLineStr = bytes(".debug_line_str");
        mAbbrev = ByteBuffer.wrap(bytes(".debug_abbrev")).order(order);
    }

    private byte[] bytes(String section) throws DebugException
    {
        ELFFile.Section s = mElf.getSection(section);
        return s == null ? new byte[0] : s.bytes();
    }

    /** @return every entry of the image's .debug_info by offset, compilation units (with their children) first in order */
    static Map<Long, Die> read(ELFFile elf) throws DebugException
    {
        ELFFile.Section info = elf.getSection(".debug_info");
        if (info == null)
        {
            return Map.of();
        }
        DebugInfo reader = new DebugInfo(elf, info);
        ByteBuffer b = reader.mInfo;
        while (b.remaining() > 0)
        {
            long start = b.position();
            ELFFile.UnitLength unitLength = ELFFile.UnitLength.read(b);
            boolean dwarf64 = unitLength.dwarf64();
            int end = unitLength.end();
            int version = b.getShort();
            int unitType = 1;
            int addressSize;
            long abbrev;
            if (version >= 5)
            {
                unitType = b.get();
                addressSize = b.get();
                abbrev = dwarf64 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
            }
            else
            {
                abbrev = dwarf64 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
                addressSize = b.get();
            }
            // type units name their type, skeleton and split units their object
            b.position(b.position() + (unitType == 2 || unitType == 6 ? (dwarf64 ? 16 : 12) : unitType == 4 || unitType == 5 ? 8 : 0));
            Unit unit = new Unit(start, version, addressSize, dwarf64, reader.abbrevs(abbrev));
            reader.entries(unit, end, null);
            b.position(end);
        }
        return reader.mDies;
    }

    private record Unit(long start, int version, int addressSize, boolean dwarf64, Map<Long, long[]> abbrevs)
    {
    }

    /** Reads entries up to end or to the null entry that closes parent's children. */
    private void entries(Unit unit, int end, Die parent)
    {
        while (mInfo.position() < end)
        {
            long offset = mInfo.position();
            long code = ELFFile.uleb(mInfo);
            if (code == 0)
            {
                if (parent != null)
                {
                    return;
                }
                continue;
            }
            long[] abbrev = unit.abbrevs().get(code);
            Die die = new Die(offset, (int) abbrev[0], new HashMap<>(), new ArrayList<>());
            boolean highIsOffset = false;
            for (int i = 2; i < abbrev.length; i += 3)
            {
                int attribute = (int) abbrev[i];
                int form = (int) abbrev[i + 1];
                Object value = value(unit, form, abbrev[i + 2]);
                if (value != null)
                {
                    die.attributes().put(attribute, value);
                }
                highIsOffset |= attribute == AT_HIGH_PC && form != 0x01;
            }
            if (highIsOffset)
            {
                die.attributes().put(AT_HIGH_PC, die.number(AT_LOW_PC, 0) + die.number(AT_HIGH_PC, 0));
            }
            mDies.put(offset, die);
            if (parent != null)
            {
                parent.children().add(die);
            }
            if (abbrev[1] != 0)
            {
                entries(unit, end, die);
            }
        }
    }

    /** @return the value of an attribute of that form, or null for forms the stand-in has no use for */
    private Object value(Unit unit, int form, long implicit)
    {
        ByteBuffer b = mInfo;
        int offsetSize = unit.dwarf64() ? 8 : 4;
        switch (form)
        {
        case 0x01: // addr
            return sized(unit.addressSize());
        case 0x0b: // data1
        case 0x11: // ref1
            return ref(unit, form, b.get() & 0xFFL);
        case 0x05: // data2
        case 0x12: // ref2
            return ref(unit, form, b.getShort() & 0xFFFFL);
        case 0x06: // data4
        case 0x13: // ref4
            return ref(unit, form, b.getInt() & 0xFFFFFFFFL);
        case 0x07: // data8
        case 0x14: // ref8
            return ref(unit, form, b.getLong());
        case 0x0d: // sdata
            return ELFFile.sleb(b);
        case 0x0f: // udata
        case 0x15: // ref_udata
            return ref(unit, form, ELFFile.uleb(b));
        case 0x0c: // flag
            return b.get() & 0xFFL;
        case 0x19: // flag_present
            return 1L;
        case 0x21: // implicit_const
            return implicit;
        case 0x08: // string
            return ELFFile.string(b);
        case 0x0e: // strp
        case 0x1f: // line_strp
            return ELFFile.string(ByteBuffer.wrap(form == 0x0e ? mStr : mLineStr).position((int) sized(offsetSize)));
        case 0x10: // ref_addr
            return sized(unit.version() <= 2 ? unit.addressSize() : offsetSize);
        case 0x17: // sec_offset
        case 0x1d: // strp_sup
            return sized(offsetSize);
        case 0x0a: // block1
            return block(b.get() & 0xFF);
        case 0x03: // block2
            return block(b.getShort() & 0xFFFF);
        case 0x04: // block4
            return block(b.getInt());
        case 0x09: // block
        case 0x18: // exprloc
            return block((int) ELFFile.uleb(b));
        case 0x16: // indirect
            return value(unit, (int) ELFFile.uleb(b), implicit);
        case 0x1a: // strx
        case 0x1b: // addrx
        case 0x22: // loclistx
        case 0x23: // rnglistx
            ELFFile.uleb(b);
            return null;
        case 0x25: // strx1
        case 0x29: // addrx1
            skip(1);
            return null;
        case 0x26: // strx2
        case 0x2a: // addrx2
            skip(2);
            return null;
        case 0x27: // strx3
        case 0x2b: // addrx3
            skip(3);
            return null;
        case 0x28: // strx4
        case 0x2c: // addrx4
        case 0x1c: // ref_sup4
            skip(4);
            return null;
        case 0x20: // ref_sig8
        case 0x24: // ref_sup8
            skip(8);
            return null;
        case 0x1e: // data16
            skip(16);
            return null;
        default:
            throw new IllegalStateException("DWARF form " + form);
        }
    }

    /** A unit-relative reference becomes an offset in .debug_info; constants stay. */
    private static Long ref(Unit unit, int form, long value)
    {
        return form >= 0x11 && form <= 0x15 ? unit.start() + value : value;
    }

    private long sized(int size)
    {
        return size == 8 ? mInfo.getLong() : size == 2 ? mInfo.getShort() & 0xFFFFL : mInfo.getInt() & 0xFFFFFFFFL;
    }

    private byte[] block(int length)
    {
        byte[] bytes = new byte[length];
        mInfo.get(bytes);
        return bytes;
    }

    private void skip(int n)
    {
        mInfo.position(mInfo.position() + n);
    }

    /** @return the abbreviation table at offset: by code, {tag, has children, then attribute, form, implicit constant ...} */
    private Map<Long, long[]> abbrevs(long offset)
    {
        return mAbbrevTables.computeIfAbsent(offset, o -> {
            Map<Long, long[]> table = new HashMap<>();
            ByteBuffer b = mAbbrev.position((int) (long) o);
            for (long code = ELFFile.uleb(b); code != 0; code = ELFFile.uleb(b))
            {
                List<Long> entry = new ArrayList<>(List.of(ELFFile.uleb(b), (long) b.get()));
                for (long attribute = ELFFile.uleb(b), form = ELFFile.uleb(b); attribute != 0 || form != 0;
                    attribute = ELFFile.uleb(b), form = ELFFile.uleb(b))
                {
                    entry.addAll(List.of(attribute, form, form == 0x21 ? ELFFile.sleb(b) : 0L));
                }
                table.put(code, entry.stream().mapToLong(Long::longValue).toArray());
            }
            return table;
        });
    }
}
