/* Stand-in for the debugger engine's ELF reader (not served): hands on to the jelf reader from Maven Central for headers, sections, segments and symbols, and reads the DWARF line table (.debug_line, versions 2 to 5, its files joined to the compilation directory that .debug_info names) and the Arm build attributes itself. */
package com.belbelio.debug.core.imagereader.nelf;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fornwall.jelf.ElfException;
import net.fornwall.jelf.ElfSection;
import net.fornwall.jelf.ElfSegment;
import net.fornwall.jelf.ElfSymbol;
import net.fornwall.jelf.ElfSymbolTableSection;

public class ELFFile
{
    /** A section: its name, address, size and kind. */
    public record Section(int index, String name, long address, long size, boolean alloc, boolean exec, boolean write,
        boolean nobits, ElfSection data)
    {
        public byte[] bytes()
        {
            return nobits ? new byte[(int) size] : data.getData();
        }
    }

    /** A PT_LOAD segment. */
    public record Segment(long vaddr, long paddr, long fileSize, long memSize, boolean exec, boolean write, byte[] bytes)
    {
    }

    /** A .symtab entry; file is the name of the STT_FILE symbol that precedes a local one. */
    public record Symbol(String name, long value, long size, int type, boolean global, int section, String file)
    {
        public static final int OBJECT = 1;
        public static final int FUNC = 2;
    }

    /** A row of the line table; file is the path the compiler recorded. */
    public record LineRow(long address, String file, int line, int column, boolean isStmt, boolean endSequence, int unit)
    {
    }

    /** A compilation unit as its line program names it: its primary source file and its files. */
    public record Unit(String file, String directory, List<String> files)
    {
    }

    private final File mFile;
    private final net.fornwall.jelf.ElfFile mElf;
    protected ELFFile(File file, IAddress base) throws DebugException
    {
        mFile = file;
        try
        {
            mElf = net.fornwall.jelf.ElfFile.from(file);
        }
        catch (IOException | RuntimeException e)
        {
            throw new DebugException("Cannot read the ELF file " + file + ": " + e.getMessage(), e);
        }
    }

    /** Opens an ELF file of either class. */
    public static ELFFile open(File file) throws DebugException
    {
        return new ELFFile(file, null);
    }

    public IElfHeader getELFHeader()
    {
        return () -> mElf.e_type;
    }

    public void close()
    {
        // jelf reads the file whole; nothing is held open.
    }

    public boolean is64()
    {
        return !mElf.is32Bits();
    }

    public boolean isBigEndian()
    {
        return mElf.ei_data == net.fornwall.jelf.ElfFile.DATA_MSB;
    }

    public long getEntry()
    {
        return mElf.e_entry;
    }

    public List<Section> getSections() throws DebugException
    {
        List<Section> sections = new ArrayList<>();
        try
        {
            for (int i = 1; i < mElf.e_shnum; i++)
            {
                ElfSection s = mElf.getSection(i);
                long flags = s.header.sh_flags;
                sections.add(new Section(i, s.header.getName(), s.header.sh_addr, s.header.sh_size, (flags & 2) != 0,
                    (flags & 4) != 0, (flags & 1) != 0, s.header.sh_type == 8, s));
            }
        }
        catch (ElfException e)
        {
            throw new DebugException(e.getMessage(), e);
        }
        return sections;
    }

    public Section getSection(String name) throws DebugException
    {
        for (Section s : getSections())
        {
            if (s.name().equals(name))
            {
                return s;
            }
        }
        return null;
    }

    public List<Segment> getLoadSegments()
    {
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < mElf.e_phnum; i++)
        {
            ElfSegment p = mElf.getProgramHeader(i);
            if (p.p_type == 1)
            {
                byte[] bytes = new byte[(int) p.p_filesz];
                System.arraycopy(fileBytes(), (int) p.p_offset, bytes, 0, bytes.length);
                segments.add(new Segment(p.p_vaddr, p.p_paddr, p.p_filesz, p.p_memsz, p.isExecutable(), p.isWriteable(), bytes));
            }
        }
        return segments;
    }

    private byte[] mFileBytes;

    private synchronized byte[] fileBytes()
    {
        if (mFileBytes == null)
        {
            try
            {
                mFileBytes = java.nio.file.Files.readAllBytes(mFile.toPath());
            }
            catch (IOException e)
            {
                mFileBytes = new byte[0];
            }
        }
        return mFileBytes;
    }

    public List<Symbol> getSymbols() throws DebugException
    {
        List<Symbol> symbols = new ArrayList<>();
        try
        {
            ElfSymbolTableSection table = mElf.getSymbolTableSection();
            if (table == null)
            {
                return symbols;
            }
            String file = null;
            for (ElfSymbol s : table.symbols)
            {
                String name = s.getName();
                if (s.getType() == 4)
                {
                    file = name;
                }
                else if (name != null && !name.isEmpty())
                {
                    symbols.add(new Symbol(name, s.st_value, s.st_size, s.getType(), s.getBinding() != 0, s.st_shndx & 0xFFFF,
                        s.getBinding() == 0 ? file : null));
                }
            }
        }
        catch (ElfException e)
        {
            throw new DebugException(e.getMessage(), e);
        }
        return symbols;
    }

    /** @return Tag_CPU_arch_profile ('A', 'R', 'M' or 0) and Tag_CPU_arch of .ARM.attributes, as {profile, arch} */
    public int[] getArmArchitecture() throws DebugException
    {
        int[] result = { 0, 0 };
        Section s = getSection(".ARM.attributes");
        if (s == null)
        {
            return result;
        }
        ByteBuffer b = ByteBuffer.wrap(s.bytes()).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() == 0 || b.get() != 'A')
        {
            return result;
        }
        while (b.remaining() > 4)
        {
            int start = b.position();
            int length = b.getInt();
            String vendor = string(b);
            int end = start + length;
            while ("aeabi".equals(vendor) && b.position() < end)
            {
                int tagStart = b.position();
                int tag = (int) uleb(b);
                int size = b.getInt();
                if (tag == 1)
                {
                    while (b.position() < tagStart + size)
                    {
                        int attr = (int) uleb(b);
                        if (attr == 4 || attr == 5 || attr == 67 || (attr > 32 && (attr & 1) != 0))
                        {
                            string(b);
                        }
                        else if (attr == 32)
                        {
                            uleb(b);
                            string(b);
                        }
                        else
                        {
                            long value = uleb(b);
                            if (attr == 6)
                            {
                                result[1] = (int) value;
                            }
                            else if (attr == 7)
                            {
                                result[0] = (int) value;
                            }
                        }
                    }
                }
                b.position(tagStart + size);
            }
            b.position(end);
        }
        return result;
    }

    /** Reads the line programs of .debug_line; units receives each program's compilation unit. */
    public List<LineRow> getLineRows(List<Unit> units) throws DebugException
    {
        List<LineRow> rows = new ArrayList<>();
        Section s = getSection(".debug_line");
        if (s == null)
        {
            return rows;
        }
        Section strings = getSection(".debug_line_str");
        Section strp = getSection(".debug_str");
        byte[] lineStr = strings == null ? new byte[0] : strings.bytes();
        byte[] str = strp == null ? new byte[0] : strp.bytes();
        Map<Long, String> compilationDirectories = compilationDirectories();
        ByteBuffer b = ByteBuffer.wrap(s.bytes()).order(isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        while (b.remaining() > 0)
        {
            long start = b.position();
            UnitLength unitLength = UnitLength.read(b);
            boolean dwarf64 = unitLength.dwarf64();
            int end = unitLength.end();
            int version = b.getShort();
            int addressSize = is64() ? 8 : 4;
            if (version >= 5)
            {
                addressSize = b.get();
                b.get();
            }
            long headerLength = dwarf64 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
            int program = b.position() + (int) headerLength;
            int minInst = b.get() & 0xFF;
            if (version >= 4)
            {
                b.get();
            }
            boolean defaultStmt = b.get() != 0;
            int lineBase = b.get();
            int lineRange = b.get() & 0xFF;
            int opcodeBase = b.get() & 0xFF;
            int[] opLengths = new int[opcodeBase];
            for (int i = 1; i < opcodeBase; i++)
            {
                opLengths[i] = b.get() & 0xFF;
            }
            List<String> dirs = new ArrayList<>();
            List<String> files = new ArrayList<>();
            if (version >= 5)
            {
                for (String[] e : entries(b, dwarf64, lineStr, str))
                {
                    dirs.add(e[0]);
                }
                for (String[] e : entries(b, dwarf64, lineStr, str))
                {
                    int dir = e[1] == null ? 0 : Integer.parseInt(e[1]);
                    files.add(join(dir < dirs.size() ? dirs.get(dir) : "", e[0]));
                }
            }
            else
            {
                // directory 0 is the compilation directory, which the unit names; the others may be relative to it
                String compilationDirectory = compilationDirectories.getOrDefault(start, "");
                dirs.add(compilationDirectory);
                for (String d = string(b); !d.isEmpty(); d = string(b))
                {
                    dirs.add(join(compilationDirectory, d));
                }
                files.add("");
                for (String f = string(b); !f.isEmpty(); f = string(b))
                {
                    int dir = (int) uleb(b);
                    uleb(b);
                    uleb(b);
                    files.add(join(dir < dirs.size() ? dirs.get(dir) : "", f));
                }
            }
            int unit = units.size();
            String primary = files.size() > 1 && version < 5 ? files.get(1) : files.isEmpty() ? "" : files.get(0);
            units.add(new Unit(primary, dirs.isEmpty() ? "" : dirs.get(0), files));
            b.position(program);
            long address = 0;
            int file = 1;
            int line = 1;
            int column = 0;
            boolean stmt = defaultStmt;
            while (b.position() < end)
            {
                int op = b.get() & 0xFF;
                boolean emit = false;
                boolean endSequence = false;
                if (op >= opcodeBase)
                {
                    int adj = op - opcodeBase;
                    address += (long) (adj / lineRange) * minInst;
                    line += lineBase + adj % lineRange;
                    emit = true;
                }
                else if (op == 0)
                {
                    int len = (int) uleb(b);
                    int next = b.position() + len;
                    int sub = b.get() & 0xFF;
                    if (sub == 1)
                    {
                        emit = true;
                        endSequence = true;
                    }
                    else if (sub == 2)
                    {
                        address = addressSize == 8 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
                    }
                    b.position(next);
                }
                else
                {
                    switch (op)
                    {
                    case 1:
                        emit = true;
                        break;
                    case 2:
                        address += uleb(b) * minInst;
                        break;
                    case 3:
                        line += (int) sleb(b);
                        break;
                    case 4:
                        file = (int) uleb(b);
                        break;
                    case 5:
                        column = (int) uleb(b);
                        break;
                    case 6:
                        stmt = !stmt;
                        break;
                    case 8:
                        address += (long) ((255 - opcodeBase) / lineRange) * minInst;
                        break;
                    case 9:
                        address += b.getShort() & 0xFFFF;
                        break;
                    default:
                        for (int i = 0; i < opLengths[op]; i++)
                        {
                            uleb(b);
                        }
                        break;
                    }
                }
                if (emit)
                {
                    rows.add(new LineRow(address, file < files.size() ? files.get(file) : "", line, column, stmt, endSequence, unit));
                }
                if (endSequence)
                {
                    address = 0;
                    file = 1;
                    line = 1;
                    column = 0;
                    stmt = defaultStmt;
                }
            }
            b.position(end);
        }
        return rows;
    }

    /** A DWARF unit's initial length: where the unit ends, and whether it is in the 64-bit format. */
    record UnitLength(int end, boolean dwarf64)
    {
        static UnitLength read(ByteBuffer b)
        {
            long length = b.getInt() & 0xFFFFFFFFL;
            boolean dwarf64 = length == 0xFFFFFFFFL;
            if (dwarf64)
            {
                length = b.getLong();
            }
            return new UnitLength(b.position() + (int) length, dwarf64);
        }
    }

    /** Reads a DWARF 5 entry format and its entries, as {path, directory index}. */
    private static List<String[]> entries(ByteBuffer b, boolean dwarf64, byte[] lineStr, byte[] str)
    {
        int formatCount = b.get() & 0xFF;
        long[][] format = new long[formatCount][2];
        for (int i = 0; i < formatCount; i++)
        {
            format[i][0] = uleb(b);
            format[i][1] = uleb(b);
        }
        int count = (int) uleb(b);
        List<String[]> result = new ArrayList<>();
        for (int n = 0; n < count; n++)
        {
            String[] entry = new String[2];
            for (long[] f : format)
            {
                String value = null;
                switch ((int) f[1])
                {
                case 0x08:
                    value = string(b);
                    break;
                case 0x1f:
                case 0x0e:
                    long offset = dwarf64 ? b.getLong() : b.getInt() & 0xFFFFFFFFL;
                    value = string(ByteBuffer.wrap(f[1] == 0x1f ? lineStr : str).position((int) offset));
                    break;
                case 0x0b:
                    value = Integer.toString(b.get() & 0xFF);
                    break;
                case 0x05:
                    value = Integer.toString(b.getShort() & 0xFFFF);
                    break;
                case 0x06:
                    value = Long.toString(b.getInt() & 0xFFFFFFFFL);
                    break;
                case 0x07:
                    value = Long.toString(b.getLong());
                    break;
                case 0x0f:
                    value = Long.toString(uleb(b));
                    break;
                case 0x1e:
                    b.position(b.position() + 16);
                    break;
                case 0x09:
                    b.position(b.position() + (int) uleb(b));
                    break;
                default:
                    break;
                }
                if (f[0] == 1)
                {
                    entry[0] = value;
                }
                else if (f[0] == 2)
                {
                    entry[1] = value;
                }
            }
            result.add(entry);
        }
        return result;
    }

    private Map<Long, DebugInfo.Die> mDebugInfo;

    /** @return the entries of .debug_info by offset, read once for the line table and the variables and types */
    public synchronized Map<Long, DebugInfo.Die> getDebugInfo() throws DebugException
    {
        if (mDebugInfo == null)
        {
            mDebugInfo = DebugInfo.read(this);
        }
        return mDebugInfo;
    }

    /**
     * @return the compilation directory (DW_AT_comp_dir) of each compilation unit of .debug_info, by the offset of its
     *         line program (DW_AT_stmt_list)
     */
    private Map<Long, String> compilationDirectories() throws DebugException
    {
        Map<Long, String> directories = new HashMap<>();
        for (DebugInfo.Die d : getDebugInfo().values())
        {
            // DW_TAG_compile_unit with DW_AT_stmt_list and DW_AT_comp_dir
            if (d.tag() == 0x11 && d.attributes().get(0x10) instanceof Long line && d.attributes().get(0x1b) instanceof String directory)
            {
                directories.put(line, directory);
            }
        }
        return directories;
    }

    private static String join(String dir, String name)
    {
        if (name == null)
        {
            return "";
        }
        return dir == null || dir.isEmpty() || name.startsWith("/") ? name : dir + "/" + name;
    }

    static String string(ByteBuffer b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte c = b.get(); c != 0; c = b.get())
        {
            sb.append((char) (c & 0xFF));
        }
        return sb.toString();
    }

    static long uleb(ByteBuffer b)
    {
        long result = 0;
        int shift = 0;
        byte c;
        do
        {
            c = b.get();
            result |= (long) (c & 0x7F) << shift;
            shift += 7;
        }
        while (c < 0);
        return result;
    }

    public static long sleb(ByteBuffer b)
    {
        long result = 0;
        int shift = 0;
        byte c;
        do
        {
            c = b.get();
            result |= (long) (c & 0x7F) << shift;
            shift += 7;
        }
        while (c < 0);
        return shift < 64 && (c & 0x40) != 0 ? result | -(1L << shift) : result;
    }
}
