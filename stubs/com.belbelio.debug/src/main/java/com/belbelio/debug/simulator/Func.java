/* Stand-in for the debugger engine (not served): a function of a loaded image, from its symbol table. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.AddressRangeFactory;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.symbols.IBlockSymbol;
import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;
import com.belbelio.debug.service.symbols.IFunctionSymbol;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debug.service.symbols.IScopeSymbol;
import com.belbelio.debug.service.symbols.IServiceSymbol;

import java.util.Collection;
import java.util.List;

final class Func implements IFunction, IFunctionSymbol, IBlockSymbol, IScopeSymbol, IServiceSymbol
{
    final Image mImage;
    final String mName;
    final long mStart;
    final long mSize;
    final boolean mThumb;
    final boolean mGlobal;
    final String mFile;

    Func(Image image, String name, long start, long size, boolean thumb, boolean global, String file)
    {
        mImage = image;
        mName = name;
        mStart = start;
        mSize = size;
        mThumb = thumb;
        mGlobal = global;
        mFile = file;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public String getFullyQualifiedName()
    {
        return mName;
    }

    @Override
    public IAddress getAddress()
    {
        return Sim.address(mStart);
    }

    @Override
    public boolean isInlined()
    {
        return false;
    }

    @Override
    public SymbolKind getKind()
    {
        return SymbolKind.CODE;
    }

    @Override
    public String getShortName()
    {
        return mName;
    }

    @Override
    public String getLongName()
    {
        return mImage.getName() + "::" + mName;
    }

    @Override
    public String getUnmangledName()
    {
        return mName;
    }

    @Override
    public boolean isFunctionSymbol()
    {
        return true;
    }

    @Override
    public IFunctionSymbol asFunctionSymbol()
    {
        return this;
    }

    /** Where a breakpoint on the function stops. */
    @Override
    public IAddress getBaseAddress()
    {
        return Sim.address(afterPrologue());
    }

    /** @return the address after the prologue: the first statement of the function's next line (else its start) */
    long afterPrologue()
    {
        int row = mImage.rowAt(mStart);
        Long next = row < 0 ? null : mImage.nextLine(row, this, mStart);
        return next != null ? next : mStart;
    }

    /** A file-local function is named with its file, as "file":name. */
    @Override
    public String getBreakpointExpression()
    {
        return mGlobal || mFile == null ? mName : "\"" + mFile + "\":" + mName;
    }

    @Override
    public boolean isExternal()
    {
        return mGlobal;
    }

    @Override
    public Collection<IAddressRange> getAddressRanges()
    {
        return List.of(AddressRangeFactory.getAddressRange(getAddress(), getAddress().addOffset(Math.max(mSize, 1) - 1)));
    }

    @Override
    public ICompilationUnitSymbol getCompilationUnit()
    {
        int row = mImage.rowAt(mStart);
        return row < 0 ? null : mImage.mUnits.get(mImage.mRows.get(row).unit());
    }

    /**
     * @return the source file of the function: its compilation unit's, which the line table gives for global
     *         functions too; else the file its symbol follows (a local one), or ""
     */
    String file()
    {
        ICompilationUnitSymbol unit = getCompilationUnit();
        return unit != null ? ((Unit) unit).mPath : mFile == null ? "" : mFile;
    }

    @Override
    public IImageSymbol getImage()
    {
        return mImage;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
