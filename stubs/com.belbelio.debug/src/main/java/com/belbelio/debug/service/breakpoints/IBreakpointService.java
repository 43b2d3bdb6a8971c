/* Stand-in for the debugger engine's breakpoint service (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.ISourceLocation;

import java.util.List;

public interface IBreakpointService
{
    Breakpoint addBreakpoint(BreakpointProperties properties) throws DebugException;

    Breakpoint addBreakpoint(IInstructionSet instructionSet, IAddress address, boolean enabled) throws DebugException;

    Breakpoint addBreakpoint(IInstructionSet instructionSet, ISourceLocation location, boolean enabled) throws DebugException;

    Breakpoint addBreakpoint(IInstructionSet instructionSet, String expression, boolean enabled) throws DebugException;

    Breakpoint addHardwareBreakpoint(IAddress address, boolean enabled) throws DebugException;

    Breakpoint addHardwareBreakpoint(ISourceLocation location, boolean enabled) throws DebugException;

    Breakpoint addHardwareBreakpoint(String expression, boolean enabled) throws DebugException;

    Breakpoint toggleBreakpoint(IInstructionSet instructionSet, IAddress address) throws DebugException;

    Breakpoint toggleBreakpoint(IInstructionSet instructionSet, ISourceLocation location) throws DebugException;

    Breakpoint toggleBreakpoint(IInstructionSet instructionSet, String function, String compilationUnit) throws DebugException;

    Breakpoint toggleHardwareBreakpoint(IAddress address) throws DebugException;

    Breakpoint toggleHardwareBreakpoint(ISourceLocation location) throws DebugException;

    Breakpoint toggleHardwareBreakpoint(IInstructionSet instructionSet, String function, String compilationUnit) throws DebugException;

    void removeBreakpoint(Breakpoint breakpoint) throws DebugException;

    void enableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) throws DebugException;

    void disableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) throws DebugException;

    void enableBreakpointsGlobally() throws DebugException;

    void disableBreakpointsGlobally() throws DebugException;

    void ignoreBreakpoint(Breakpoint breakpoint, int count) throws DebugException;

    void setBreakpointCondition(Breakpoint breakpoint, String condition) throws DebugException;

    BreakpointProperties getBreakpointProperties(Breakpoint breakpoint) throws DebugException;

    void setBreakpointProperties(Breakpoint breakpoint, BreakpointProperties properties) throws DebugException;

    void setStopOnThreads(Breakpoint breakpoint, List<IExecutionContext> threads) throws DebugException;

    void resolveBreakpoint(Breakpoint breakpoint) throws DebugException;

    List<Breakpoint> listBreakpoints() throws DebugException;
}
