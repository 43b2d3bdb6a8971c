/*
 * Passes a breakpoint and a list of execution contexts to the breakpoint service's
 * setStopOnThreads call when executed, returning the shared NullObject instance.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.util.List;

public class SetStopOnThreads extends AbstractDebugCommand<NullObject>{

	private Breakpoint mBreakpoint;
	private List<IExecutionContext> mThreads;

	public SetStopOnThreads(Breakpoint breakpoint, List<IExecutionContext> threads) {
		super(true);
		mBreakpoint = breakpoint;
		mThreads= threads;
		setName("set stop on threads");
		// The arguments are the breakpoint id as text and the list object itself, not its entries;
		// getId makes a null breakpoint fail during construction.
		setArgs(String.valueOf(breakpoint.getId()), threads);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().getBreakpointService().setStopOnThreads(mBreakpoint,mThreads);
		return NullObject.INSTANCE;
	}
}
