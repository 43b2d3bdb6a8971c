/* Stand-in for the debugger engine's setting key (not served). */
package com.belbelio.debug.core.interfaces.settings;

public final class SettingKey<T>
{
    private final String mName;

    public SettingKey(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}
