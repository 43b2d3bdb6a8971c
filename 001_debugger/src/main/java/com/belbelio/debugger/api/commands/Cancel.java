package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/** Cancels the current operation. */
public class Cancel extends AbstractDebugCommand<NullObject>
{
	/**
	 * Constructs a new cancel command
	 */
	public Cancel()
	{
		// Runs outside the normal schedule so it can interrupt commands already queued.
		super(true);

		// Don't schedule this command. It needs to be executed immediately
		// so that it can cancel other commands
		// scheduled ones.
		setAsyncCommand(true);

		setName("cancel"); //$NON-NLS-1$
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		// The target is not waited on first, unlike Continue.
		getService().cancelExecution();
		return NullObject.INSTANCE;
	}
}
