/*
 * Resolves one breakpoint through the breakpoint service when executed and returns the shared
 * NullObject instance, under the name "resolve".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class ResolveBreakpoint extends AbstractDebugCommand<NullObject>{

	private Breakpoint mBreakpoint;
	
	public ResolveBreakpoint(Breakpoint breakpoint) {
		super(true);
		mBreakpoint = breakpoint;
		setName("resolve");
		// Unlike RemoveBreakpoint, which passes breakpoint.getId(), the whole breakpoint object is
		// passed, so it is not dereferenced during construction.
		setArgs(breakpoint);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().getBreakpointService().resolveBreakpoint(mBreakpoint);
		return NullObject.INSTANCE;
	}
}
