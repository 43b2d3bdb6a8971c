/* Stand-in for the debugger engine's C const qualifier (not served). */
package com.belbelio.debug.service.types;

public class CConstType extends CDerivedType
{
    public CConstType(IType base)
    {
        super(base);
    }

    @Override
    public String getName()
    {
        return "const " + getBaseType().getName();
    }
}
