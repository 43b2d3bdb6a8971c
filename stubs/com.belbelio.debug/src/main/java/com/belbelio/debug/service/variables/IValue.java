/* Stand-in for the debugger engine's value (not served). */
package com.belbelio.debug.service.variables;

public interface IValue
{
    String getLongName();
}
