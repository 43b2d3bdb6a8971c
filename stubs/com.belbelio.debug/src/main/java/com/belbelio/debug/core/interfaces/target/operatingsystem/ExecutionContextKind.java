/* Stand-in for the debugger engine's kinds of execution context (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

public enum ExecutionContextKind
{
    CORE, KERNEL_THREAD, USER_PROCESS, USER_THREAD
}
