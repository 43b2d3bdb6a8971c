/*
 * Lists sixteen processor mode codes: eight end in _ns and are flagged non-secure, and eight end
 * in _s and are flagged secure. getMap builds a new lookup each time it is called, so callers
 * should keep the result rather than rebuild it.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.eclipse.toolkit.collections.LongObjectBinarySearchMap;

/**
 * Enumeration containing the processor mode codes, with their security state.
 */
public enum TarmacModeCodes
{
    svc_ns(true),
    irq_ns(true),
    fiq_ns(true),
    usr_ns(true),
    mon_ns(true),
    sys_ns(true),
    abt_ns(true),
    und_ns(true),

    svc_s(false),
    irq_s(false),
    fiq_s(false),
    usr_s(false),
    mon_s(false),
    sys_s(false),
    abt_s(false),
    und_s(false);

    private final boolean mNonSecure;

    private TarmacModeCodes(boolean nonSecure)
    {
        mNonSecure = nonSecure;
    }

    public static LongObjectBinarySearchMap<TarmacModeCodes> getMap()
    {
        LongObjectBinarySearchMap<TarmacModeCodes> map = new LongObjectBinarySearchMap<TarmacModeCodes>();
        // Modes are keyed by the hash of their name.
        for (TarmacModeCodes code : values())
        {
            // A lookup must hash the mode text with String.hashCode, widened to long, to find the
            // entry; the key can be negative.
            map.put(getCode(code.name()), code);
        }
        return map;
    }

    private static long getCode(String name)
    {
        return name.hashCode();
    }

    public boolean isNonSecure()
    {
        return mNonSecure;
    }

    public boolean isHypervisor()
    {
        // No constant overrides this, so every mode reports false.
        return false;
    }
}
