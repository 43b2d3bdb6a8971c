/* Stand-in for the debugger engine's instruction decoder (not served): immediate branches. */
package com.belbelio.debug.icodec.swig;

public enum GenericBranchImmOperation
{
    giop_b, giop_bl, giop_blx_imm, giop_blx_imm_h2;

    public static GenericBranchImmOperation swigToEnum(int value)
    {
        return values()[value];
    }
}
