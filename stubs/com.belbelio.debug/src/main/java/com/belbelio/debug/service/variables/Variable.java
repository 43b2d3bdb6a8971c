/* Stand-in for the debugger engine's variable (not served): a value with a name in the program. */
package com.belbelio.debug.service.variables;

import com.belbelio.debug.service.types.IType;

public class Variable extends Value implements IVariable
{
    private final boolean mExternal;
    private final boolean mFileScoped;

    public Variable(String name, IType type, Location location, boolean external, boolean fileScoped)
    {
        super(name, name, type, location, null);
        mExternal = external;
        mFileScoped = fileScoped;
    }

    public boolean isExternal()
    {
        return mExternal;
    }

    public boolean isFileScoped()
    {
        return mFileScoped;
    }
}
