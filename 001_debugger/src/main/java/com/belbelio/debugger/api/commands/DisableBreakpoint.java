package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class DisableBreakpoint extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs a DisableBreakpoint command.
	 * @param bp the breakpoint to disable
	 * @param loc the location of the breakpoint to disable
	 */
	public DisableBreakpoint(Breakpoint bp, BreakpointLocation loc)
	{
		super(true);

		mBreakpoint = bp;
		mLocation = loc;

		setName("disable"); //$NON-NLS-1$
		// The recorded arguments keep the object references, so the log shows whatever their
		// string forms are.
		setArgs(bp, loc);
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		// Both the breakpoint and the location are passed on; which location is affected is
		// decided by the service.
		getService().getBreakpointService().disableBreakpoint(mBreakpoint, mLocation);
		return NullObject.INSTANCE;
	}

	private Breakpoint mBreakpoint;
	private BreakpointLocation mLocation;
}
