/* Stand-in for the debugger engine's instruction decoder (not served): the width of an encoding, narrow (16-bit) or wide (32-bit). */
package com.belbelio.debug.icodec.swig;

public enum GenericWidth
{
    giw_N, giw_W
}
