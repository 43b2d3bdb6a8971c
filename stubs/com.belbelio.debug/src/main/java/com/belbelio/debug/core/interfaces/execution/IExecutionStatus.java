/* Stand-in for the debugger engine's execution status of one context (not served). */
package com.belbelio.debug.core.interfaces.execution;

import com.belbelio.debug.core.interfaces.breakpoints.IBreakpoint;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

import java.util.List;

public interface IExecutionStatus
{
    IExecutionContext getExecutionContext();

    boolean hasStatusChanged();

    boolean isRunning();

    boolean isStopped();

    boolean isPaused();

    boolean isTerminated();

    boolean isHeldInReset();

    boolean isPoweredDown();

    boolean isStoppedDueToBreakpoint();

    boolean isStoppedDueToUnknownBreakpoint();

    boolean isStoppedDueToInstructionStep();

    boolean isStoppedDueToCompletedFunctionCall();

    boolean isStoppedDueToApplicationEnd();

    boolean isStoppedDueToSignal();

    boolean isSuspendedDueToSemihostingOperation();

    String getStopSignalNumber() throws DebugException;

    List<IBreakpoint> getStopBreakpoints();

    List<RegisterSetKey> getRegisterSetKeys();
}
