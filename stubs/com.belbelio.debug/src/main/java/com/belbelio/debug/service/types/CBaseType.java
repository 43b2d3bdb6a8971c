/* Stand-in for the debugger engine's C base types (not served): integers by size and signedness, char, bool. */
package com.belbelio.debug.service.types;

public class CBaseType implements IType
{
    private final String mName;
    private final long mSize;
    private final boolean mSigned;

    public CBaseType(String name, long size, boolean signed)
    {
        mName = name;
        mSize = size;
        mSigned = signed;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public long getSize()
    {
        return mSize;
    }

    public boolean isSigned()
    {
        return mSigned;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
