/*
 * Starts the application so that debugging begins at "*$ENTRYPOINT". It sets that expression as
 * the debug-from point, then starts with the connection's stored arguments. When owned by a
 * drop-down, it records start-at-entry as the chosen mode in the connection state and as the
 * drop-down's default. Enablement follows the connection's restart permission.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ConnectionState;
import com.belbelio.debugger.views.control.ControlView;

public class StartAtEntryAction extends AbstractDebugAction
{
	private static final String EXPRESSION = "*$ENTRYPOINT";

	private RunDropDownAction mRunDropDownAction;

	public StartAtEntryAction(RunDropDownAction runDropDownAction)
	{
		super(StartAtEntryAction_LS.START_AT_ENTRY, DebuggerPlugin.getImageDescriptor("LeftStop.gif"));
		mRunDropDownAction = runDropDownAction;
	}

	@Override
	public void run()
	{
		try
		{
			// The debug-from expression is set before the start command is issued.
			getConnection().commands().setDebugFrom(EXPRESSION);
			getConnection().commands().start(getConnection().getArgs());
			if (mRunDropDownAction != null)
			{
				ConnectionState state = ControlView.getConnectionState(getConnection());
				if (state != null)
				{
					state.setRunButtonState(RunDropDownAction.START_AT_ENTRYPOINT);
				}
				mRunDropDownAction.setDefaultAction(RunDropDownAction.START_AT_ENTRYPOINT);
			}
		}
		catch (NoConnection e)
		{
			// A missing connection at any step ends up here, so the remembered mode and the
			// drop-down default stay as they were.
			showNoConnectionError(StartAtEntryAction_LS.START_AT_ENTRY);
		}
	}

	@Override
	protected void updateEnablement()
	{
		try
		{
			setEnabled(getConnection().getPermissions().canApplicationRestart());
		}
		catch (NoConnection e)
		{
			setEnabled(false);
		}
	}

}
