/* Stand-in for the debugger engine's execution context: a core or an OS thread (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IExecutionContext
{
    long getIdentifier();

    long getDebuggerIdentifier() throws DebugException;

    String getName();

    ExecutionContextKind getKind();

    boolean isActiveContext() throws DebugException;

    ExecutionContextProperties getContextProperties() throws DebugException;
}
