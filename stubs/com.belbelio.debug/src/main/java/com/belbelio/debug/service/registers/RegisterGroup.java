/* Stand-in for the debugger engine's register group (not served). */
package com.belbelio.debug.service.registers;

public class RegisterGroup
{
    private final String mName;
    private final String mDescription;

    public RegisterGroup(String name, String description)
    {
        mName = name;
        mDescription = description;
    }

    public String getName()
    {
        return mName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
