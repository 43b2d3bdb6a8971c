/* Stand-in for the debugger engine's instruction decoder (not served): barriers. */
package com.belbelio.debug.icodec.swig;

public enum GenericBarrierOperation
{
    giop_isb, giop_dsb, giop_dmb;

    public static GenericBarrierOperation swigToEnum(int value)
    {
        return values()[value];
    }
}
