package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/** Enables or disables breakpoints by overriding their state (globally). */
public class EnableGlobalBreakpoints extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs a EnableGlobalBreakpoints command.
	 * @param enabled whether breakpoints are enabled
	 */
	public EnableGlobalBreakpoints(boolean enabled)
	{
		super(true);

		mEnable = enabled;

		// The meaning is inverted here: enabling breakpoints turns skip mode off, and disabling
		// turns it on.
		if (mEnable)
		{
			setName("set breakpoint skipmode off"); //$NON-NLS-1$
		}
		else
		{
			setName("set breakpoint skipmode on"); //$NON-NLS-1$
		}
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		if (mEnable)
		{
			// Overrides the state of all breakpoints at once; the individual enabled flags are not
			// changed here.
			getService().getBreakpointService().enableBreakpointsGlobally();
		}
		else
		{
			getService().getBreakpointService().disableBreakpointsGlobally();
		}

		return NullObject.INSTANCE;
	}

	private boolean mEnable;
}
