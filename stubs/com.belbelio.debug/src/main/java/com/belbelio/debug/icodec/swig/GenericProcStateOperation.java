/* Stand-in for the debugger engine's instruction decoder (not served): ThumbEE state changes. */
package com.belbelio.debug.icodec.swig;

public enum GenericProcStateOperation
{
    giop_enterx, giop_leavex;

    public static GenericProcStateOperation swigToEnum(int value)
    {
        return values()[value];
    }
}
