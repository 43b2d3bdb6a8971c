/* Stand-in for the debugger engine's value (not served): a name, a type, and where the bytes are (a location, or the bytes themselves for a computed value). */
package com.belbelio.debug.service.variables;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.types.IType;

public class Value implements IValue
{
    private final String mLongName;
    private final String mShortName;
    private final IType mType;
    private final Location mLocation;
    private final byte[] mBytes;

    public Value(String longName, String shortName, IType type, Location location, byte[] bytes)
    {
        mLongName = longName;
        mShortName = shortName;
        mType = type;
        mLocation = location;
        mBytes = bytes;
    }

    @Override
    public String getLongName()
    {
        return mLongName;
    }

    public String getShortName() throws DebugException
    {
        return mShortName;
    }

    public IType getType()
    {
        return mType;
    }

    /** @return where the value lives, or null for a computed value */
    public Location getLocation()
    {
        return mLocation;
    }

    /** @return the bytes of a computed value, or null */
    public byte[] getBytes()
    {
        return mBytes;
    }

    @Override
    public String toString()
    {
        return mLongName;
    }
}
