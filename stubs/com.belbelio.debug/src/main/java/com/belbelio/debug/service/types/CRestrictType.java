/* Stand-in for the debugger engine's C restrict qualifier (not served). */
package com.belbelio.debug.service.types;

public class CRestrictType extends CDerivedType
{
    public CRestrictType(IType base)
    {
        super(base);
    }

    @Override
    public String getName()
    {
        return getBaseType().getName() + " restrict";
    }
}
