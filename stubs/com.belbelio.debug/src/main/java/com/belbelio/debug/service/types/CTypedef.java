/* Stand-in for the debugger engine's C typedef (not served). */
package com.belbelio.debug.service.types;

public class CTypedef extends CDerivedType
{
    private final String mName;

    public CTypedef(String name, IType base)
    {
        super(base);
        mName = name;
    }

    @Override
    public String getName()
    {
        return mName;
    }
}
