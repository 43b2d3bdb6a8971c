/* Stand-in for the debugger engine's C derived types (not served): a type made from a base type. */
package com.belbelio.debug.service.types;

public abstract class CDerivedType implements IType
{
    private final IType mBase;

    protected CDerivedType(IType base)
    {
        mBase = base;
    }

    public IType getBaseType()
    {
        return mBase;
    }

    @Override
    public long getSize()
    {
        return mBase.getSize();
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
