/* Stand-in for the debugger engine's variable (not served). */
package com.belbelio.debug.service.variables;

public interface IVariable extends IValue
{
}
