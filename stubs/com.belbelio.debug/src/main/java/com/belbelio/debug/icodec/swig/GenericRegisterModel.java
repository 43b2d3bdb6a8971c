/* Stand-in for the debugger engine's instruction decoder (not served): the register model a question is asked in. */
package com.belbelio.debug.icodec.swig;

public enum GenericRegisterModel
{
    grm_aarch32, grm_aarch64
}
