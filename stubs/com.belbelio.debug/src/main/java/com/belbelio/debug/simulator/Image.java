/* Stand-in for the debugger engine (not served): an ELF image the simulated target holds, with its functions, data symbols, compilation units, line table and debug information. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IImage;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debug.service.types.IType;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

final class Image implements IImage, IImageSymbol, IDynamicObject
{
    final File mFile;
    final ELFFile mElf;
    final long mOffset;
    final List<ELFFile.Section> mSections = new ArrayList<>();
    final List<Func> mFunctions = new ArrayList<>();
    final List<Global> mGlobals = new ArrayList<>();
    final List<ELFFile.LineRow> mRows;
    final List<Unit> mUnits = new ArrayList<>();
    final Dwarf mDwarf;
    /** Arm mapping symbols: the address where code of a set ('a' A32, 't' T32) or data ('d') starts. */
    final TreeMap<Long, Character> mMapping = new TreeMap<>();
    boolean mSymbolsLoaded = true;

    Image(File file, long offset) throws DebugException
    {
        mFile = file;
        mOffset = offset;
        mElf = ELFFile.open(file);
        mDwarf = new Dwarf(mElf, offset);
        for (ELFFile.Section s : mElf.getSections())
        {
            if (s.alloc())
            {
                mSections.add(s);
            }
        }
        List<ELFFile.Unit> units = new ArrayList<>();
        List<ELFFile.LineRow> rows = new ArrayList<>();
        for (ELFFile.LineRow r : mElf.getLineRows(units))
        {
            rows.add(new ELFFile.LineRow(r.address() + offset, r.file(), r.line(), r.column(), r.isStmt(), r.endSequence(), r.unit()));
        }
        rows.sort(Comparator.comparingLong(ELFFile.LineRow::address).thenComparing(r -> !r.endSequence()));
        mRows = rows;
        for (ELFFile.Unit u : units)
        {
            mUnits.add(new Unit(this, u.file(), u.directory()));
        }
        for (ELFFile.Symbol s : mElf.getSymbols())
        {
            long value = s.value() + offset;
            if (s.name().startsWith("$"))
            {
                if (s.name().length() > 1)
                {
                    mMapping.put(value & ~1L, s.name().charAt(1));
                }
            }
            else if (s.type() == ELFFile.Symbol.FUNC)
            {
                mFunctions.add(new Func(this, s.name(), value & ~1L, s.size(), (value & 1) != 0, s.global(), s.file()));
            }
            else if (s.size() > 0 && (s.type() == ELFFile.Symbol.OBJECT || s.type() == 0) && isData(s.section()))
            {
                mGlobals.add(new Global(s.name(), value, s.size(), s.global(), s.file(), mDwarf.typeAt(value, s.size())));
            }
        }
        mFunctions.sort(Comparator.comparingLong(f -> f.mStart));
        // a function without a size (hand-written assembler) reaches to the next one
        for (int i = 0; i + 1 < mFunctions.size(); i++)
        {
            Func f = mFunctions.get(i);
            long gap = mFunctions.get(i + 1).mStart - f.mStart;
            if (f.mSize == 0 && gap > 0 && gap < 0x10000)
            {
                mFunctions.set(i, new Func(this, f.mName, f.mStart, gap, f.mThumb, f.mGlobal, f.mFile));
            }
        }
    }

    private boolean isData(int section)
    {
        for (ELFFile.Section s : mSections)
        {
            if (s.index() == section)
            {
                return !s.exec();
            }
        }
        return false;
    }

    /** A data symbol: a variable of the program, of the type the debug information gives it (else one of its size). */
    record Global(String name, long address, long size, boolean global, String file, IType type)
    {
    }

    Func functionAt(long address)
    {
        Func best = null;
        for (Func f : mFunctions)
        {
            if (f.mStart > address)
            {
                break;
            }
            if (address < f.mStart + Math.max(f.mSize, 1))
            {
                best = f;
            }
        }
        return best;
    }

    /** @return the index of the line-table row whose range holds address, or -1 */
    int rowAt(long address)
    {
        int lo = 0;
        int hi = mRows.size() - 1;
        int found = -1;
        while (lo <= hi)
        {
            int mid = (lo + hi) >>> 1;
            if (mRows.get(mid).address() <= address)
            {
                found = mid;
                lo = mid + 1;
            }
            else
            {
                hi = mid - 1;
            }
        }
        while (found >= 0 && mRows.get(found).endSequence())
        {
            if (mRows.get(found).address() <= address && found + 1 < mRows.size() && mRows.get(found + 1).address() == mRows.get(found).address())
            {
                found++;
                continue;
            }
            return -1;
        }
        return found;
    }

    /** @return the address of the first statement row after pc in f, of another line than row's, or null */
    Long nextLine(int row, Func f, long pc)
    {
        int line = mRows.get(row).line();
        for (int i = row + 1; i < mRows.size(); i++)
        {
            ELFFile.LineRow r = mRows.get(i);
            if (r.endSequence() || r.address() >= f.mStart + Math.max(1, f.mSize))
            {
                return null;
            }
            if (r.address() > pc && r.isStmt() && r.line() != line)
            {
                return r.address();
            }
        }
        return null;
    }

    /** @return the instruction set at address: 't' for T32, 'a' for A32, 'd' for data, or 0 when unknown */
    char mappingAt(long address)
    {
        var e = mMapping.floorEntry(address);
        return e == null ? 0 : e.getValue();
    }

    boolean contains(long address)
    {
        for (ELFFile.Section s : mSections)
        {
            if (address >= s.address() + mOffset && address < s.address() + mOffset + s.size())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName()
    {
        return mFile.getName();
    }

    @Override
    public String getShortName()
    {
        return mFile.getName();
    }

    @Override
    public String getLongName()
    {
        return mFile.getPath();
    }

    @Override
    public String getUnmangledName()
    {
        return mFile.getName();
    }

    @Override
    public ObjectKind getKind()
    {
        int type = mElf.getELFHeader().getType();
        return type == 3 ? ObjectKind.LINUX_SHARED_LIBRARY : type == 1 ? ObjectKind.LINUX_KERNEL_MODULE : ObjectKind.EXECUTABLE;
    }

    @Override
    public IAddress getAddress()
    {
        long lowest = mSections.stream().mapToLong(ELFFile.Section::address).min().orElse(0) + mOffset;
        return Sim.address(lowest);
    }

    @Override
    public String getHostPath()
    {
        return mFile.getAbsolutePath();
    }

    @Override
    public boolean hasLoadedSymbols()
    {
        return mSymbolsLoaded;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
