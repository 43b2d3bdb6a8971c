/* Stand-in for the debugger engine's C pointer type (not served). */
package com.belbelio.debug.service.types;

public class CPointerType extends CDerivedType
{
    public CPointerType(IType base)
    {
        super(base);
    }

    @Override
    public String getName()
    {
        return getBaseType().getName() + " *";
    }

    @Override
    public long getSize()
    {
        return 4;
    }
}
