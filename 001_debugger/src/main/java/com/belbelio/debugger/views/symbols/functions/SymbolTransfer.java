/*
 * Copies a function, module or section row's expression or name, size and address into a detached
 * value that can travel as a clipboard selection and be read as a memory range.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.modules.ModuleRow;
import com.belbelio.debugger.views.modules.SectionRow;

/**
 * Transfer object for symbol information copied to clipboard.
 */
public class SymbolTransfer
 implements IMemoryRange
{
    public enum SymbolTransferType
    {
        FUNCTION,
        MODULE
    }

    private String  mExpression;
    private long    mSize;
    private IAddress mAddress;
    
    /**
     * Section rows are tagged MODULE as well, so this type cannot tell a section from a module.
     */
    private SymbolTransferType mType;

    public SymbolTransfer(FunctionRow aRow)
    {
        mExpression = aRow.getExpression();
        mSize = aRow.getSize();
        mAddress = aRow.getAddress();
        mType = SymbolTransferType.FUNCTION;
    }

    public SymbolTransfer(ModuleRow aRow)
    {
        mExpression = aRow.getModule().getName();
        mSize = aRow.getSize();
        mAddress = aRow.getAddress();
        mType = SymbolTransferType.MODULE;
    }

    public SymbolTransfer(SectionRow aRow)
    {
        mExpression = aRow.getSection().getName();
        mSize = aRow.getSize();
        mAddress = aRow.getAddress();
        mType = SymbolTransferType.MODULE;
    }

    public SymbolTransferType getType()
    { 
        return mType;
    }
    
    public String getExpression()
    {
        return mExpression;
    }

    public long getSize()
    {
        return mSize;
    }

    /**
     * Only a size of exactly zero counts as empty; any other value, including a negative one, does
     * not.
     */
    public boolean isEmpty()
    {
        if (mSize == 0) return true;
        return false;
    }
    
    public IAddress getAddress()
    {
        return mAddress;
    }

    /**
     * Reported as not floating point for every kind of symbol.
     */
    public boolean isFloatingPoint()
    {
        return false;
    }
}
