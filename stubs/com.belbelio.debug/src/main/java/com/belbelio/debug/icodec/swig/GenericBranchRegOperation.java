/* Stand-in for the debugger engine's instruction decoder (not served): register branches. */
package com.belbelio.debug.icodec.swig;

public enum GenericBranchRegOperation
{
    giop_bx, giop_blx_reg, giop_bxj, giop_br, giop_blr, giop_ret;

    public static GenericBranchRegOperation swigToEnum(int value)
    {
        return values()[value];
    }
}
