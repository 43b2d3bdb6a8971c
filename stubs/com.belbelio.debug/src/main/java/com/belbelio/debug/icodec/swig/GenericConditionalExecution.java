/* Stand-in for the debugger engine's instruction decoder (not served): always or conditional. */
package com.belbelio.debug.icodec.swig;

public enum GenericConditionalExecution
{
    gice_al, gice_conditional
}
