/* Stand-in for the debugger engine's stop-mode OS threads (not served): a thread names the core it runs on. */
package com.belbelio.debug.os.stopmode.threads;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.properties.PropertyKey;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextProperties;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public final class StopModeThread
{
    /** The core context (an IExecutionContext) a thread runs on. */
    public static final PropertyKey<IExecutionContext> UNDERLYING_EXEC_CONTEXT = new PropertyKey<>("underlying_exec_context");

    private StopModeThread()
    {
    }

    /** @return the core the context runs on: the context itself for a core */
    public static IExecutionContext getTargetExecutionContext(IExecutionContext context) throws DebugException
    {
        if (context.getKind() == ExecutionContextKind.CORE)
        {
            return context;
        }
        ExecutionContextProperties properties = context.getContextProperties();
        Object core = properties == null ? null : properties.getProperty(UNDERLYING_EXEC_CONTEXT);
        return core instanceof IExecutionContext ? (IExecutionContext) core : context;
    }
}
