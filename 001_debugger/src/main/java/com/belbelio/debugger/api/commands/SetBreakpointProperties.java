/*
 * Applies a BreakpointProperties object to one breakpoint through the breakpoint service. Only the
 * breakpoint id reaches setArgs, so the properties being applied do not appear in the command's
 * arguments.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class SetBreakpointProperties extends AbstractDebugCommand<NullObject>{

	private Breakpoint mBreakpoint;
	private BreakpointProperties mProperties;

	public SetBreakpointProperties(Breakpoint breakpoint, BreakpointProperties properties) {
		super(true);
		mBreakpoint = breakpoint;
		// Only the reference is stored, so changes made to the properties object before execute
		// runs are what the service receives.
		mProperties = properties;
		setName("set breakpoint properties");
		setArgs(breakpoint.getId());
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().getBreakpointService().setBreakpointProperties(mBreakpoint,mProperties);
		return NullObject.INSTANCE;
	}
}
