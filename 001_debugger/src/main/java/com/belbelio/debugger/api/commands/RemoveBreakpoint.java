package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Remove the specified breakpoint.
 * <p>
 * Please use this command with caution as it accesses the breakpoint
 * service for the current connection.
 * </p>
 */
public class RemoveBreakpoint extends AbstractDebugCommand<NullObject>{

	private Breakpoint mBreakpoint;
	
	/**
	 * Constructs the command.
	 * @param breakpoint the breakpoint to remove.
	 */
	public RemoveBreakpoint(Breakpoint breakpoint) {
		super(true);
		mBreakpoint = breakpoint;
		setName("remove");
		// The breakpoint is dereferenced at construction, so a null breakpoint throws
		// NullPointerException before the command exists.
		setArgs(breakpoint.getId());
	}

	@Override
	protected NullObject execute() throws DebugException {
		// Uses the breakpoint service of the connection this command runs on.
		getService().getBreakpointService().removeBreakpoint(mBreakpoint);
		return NullObject.INSTANCE;
	}
}
