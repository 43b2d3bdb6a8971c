/* Stand-in for the debugger engine's byte orders (not served): little endian, big endian (BE-32) and BE-8 (little-endian code). */
package com.belbelio.debug.core.interfaces.expressions;

public enum ByteOrder
{
    LE, BE, BE8;

    /** @return the order with this name (any case), or null */
    public static ByteOrder fromName(String name)
    {
        for (ByteOrder order : values())
        {
            if (order.name().equalsIgnoreCase(name))
            {
                return order;
            }
        }
        return null;
    }

    public boolean isBigEndianCode()
    {
        return this == BE;
    }
}
