/*
 * Debug command that starts the given trace capture if it is present and not already active, and
 * always returns null. The caller picks the state-changing flag through the constructor.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;

public final class ClearTraceCommand extends AbstractDebugCommand<Object>
{
	public ClearTraceCommand(boolean stateChanging, ITraceCapture capture)
	{
		super(stateChanging);

		mTraceCapture = capture;
	}

	@Override
	protected Object execute() throws DebugException, NoConnection
	{
		if (mTraceCapture != null && !mTraceCapture.isActive())
		{
			try
			{
				// A DTSLException from start is swallowed, so a failed start still ends with null
				// and no error.
				mTraceCapture.start();
			}
			catch (DTSLException e)
			{
				// just fail silently
			}
		}

		return null;
	}

	private final ITraceCapture mTraceCapture;
}
