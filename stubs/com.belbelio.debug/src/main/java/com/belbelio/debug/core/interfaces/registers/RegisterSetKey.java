/* Stand-in for the debugger engine's register set key (not served): names a set of register groups. */
package com.belbelio.debug.core.interfaces.registers;

public final class RegisterSetKey
{
    private final String mName;

    public RegisterSetKey(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
