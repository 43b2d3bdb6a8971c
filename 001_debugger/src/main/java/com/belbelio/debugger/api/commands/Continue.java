package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/** Changes the target from a stopped state to a running state. */
public class Continue extends AbstractDebugCommand<NullObject>
{
	/**
	 * Constructs a new continue command.
	 */
	public Continue()
	{
		super(true);
		setName("continue"); //$NON-NLS-1$
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		// Blocks until the target has stopped, so resume is not issued while it is still running.
		getService().waitForTargetToStop();
		getService().resume();
		return NullObject.INSTANCE;
	}
}
