package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class EnableWatchpoint extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs an EnableWatchpoint command.
	 * @param watchpoint the watchpoint to enable/disable
	 * @param enable Flag indicating whether watchpoint should be enabled or disabled.
	 */
	public EnableWatchpoint(Watchpoint watchpoint, boolean enable)
	{
		// One command serves both directions; the flag picks the recorded name and the service
		// call.
		super(true);

		mWatchpoint = watchpoint;
		mEnable = enable;

		if (mEnable)
		{
			setName("enable"); //$NON-NLS-1$
		}
		else
		{
			setName("disable"); //$NON-NLS-1$
		}
		// The flag is recorded too, so both directions show their state in the arguments.
		setArgs(watchpoint, enable);
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		if (mEnable)
		{
			getService().getWatchpointService().enableWatchpoint(mWatchpoint);
		}
		else
		{
			// Any failure is thrown to the caller as a DebugException.
			getService().getWatchpointService().disableWatchpoint(mWatchpoint);
		}
		return NullObject.INSTANCE;
	}

	private Watchpoint mWatchpoint;
	private boolean mEnable;
}
