/* Stand-in for the debugger engine's OS thread state (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

public interface IOSExecutionContextState
{
    String getLabel();
}
