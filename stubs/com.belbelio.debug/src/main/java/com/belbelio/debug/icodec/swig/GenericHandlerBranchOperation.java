/* Stand-in for the debugger engine's instruction decoder (not served): ThumbEE handler branches. */
package com.belbelio.debug.icodec.swig;

public enum GenericHandlerBranchOperation
{
    giop_hb, giop_hbl, giop_hblp, giop_hbp;

    public static GenericHandlerBranchOperation swigToEnum(int value)
    {
        return values()[value];
    }
}
