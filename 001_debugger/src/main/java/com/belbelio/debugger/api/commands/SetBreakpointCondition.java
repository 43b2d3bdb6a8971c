/*
 * Sets a condition expression on a breakpoint through the breakpoint service; the command is named
 * "condition" and its arguments are the breakpoint id as text followed by the condition.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class SetBreakpointCondition extends AbstractDebugCommand<NullObject>{

	private Breakpoint mBreakpoint;
	private String mCondition;

	public SetBreakpointCondition(Breakpoint breakpoint, String condition) {
		super(true);
		mBreakpoint = breakpoint;
		mCondition = condition;
		setName("condition");
		// getId() is called here, so a null breakpoint fails during construction rather than in
		// execute.
		setArgs(String.valueOf(breakpoint.getId()), condition);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().getBreakpointService().setBreakpointCondition(mBreakpoint,mCondition);
		return NullObject.INSTANCE;
	}
}
