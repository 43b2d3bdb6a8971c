/* Stand-in for the debugger engine's C volatile qualifier (not served). */
package com.belbelio.debug.service.types;

public class CVolatileType extends CDerivedType
{
    public CVolatileType(IType base)
    {
        super(base);
    }

    @Override
    public String getName()
    {
        return "volatile " + getBaseType().getName();
    }
}
