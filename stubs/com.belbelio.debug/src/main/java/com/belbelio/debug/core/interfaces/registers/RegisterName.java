/* Stand-in for the debugger engine's register name (not served). */
package com.belbelio.debug.core.interfaces.registers;

public final class RegisterName
{
    private final String mCanonicalName;

    public RegisterName(String canonicalName)
    {
        mCanonicalName = canonicalName;
    }

    public String getCanonicalName()
    {
        return mCanonicalName;
    }

    @Override
    public String toString()
    {
        return mCanonicalName;
    }
}
