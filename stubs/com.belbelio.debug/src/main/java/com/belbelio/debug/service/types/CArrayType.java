/* Stand-in for the debugger engine's C array type (not served). */
package com.belbelio.debug.service.types;

public class CArrayType extends CDerivedType
{
    private final long mLength;

    public CArrayType(IType base, long length)
    {
        super(base);
        mLength = length;
    }

    public long getLength()
    {
        return mLength;
    }

    @Override
    public String getName()
    {
        return getBaseType().getName() + "[" + mLength + "]";
    }

    @Override
    public long getSize()
    {
        return getBaseType().getSize() * mLength;
    }
}
