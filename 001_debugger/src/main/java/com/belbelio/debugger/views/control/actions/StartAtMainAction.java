/*
 * Starts the application with "main" as the debug-from point, passing the connection's stored
 * arguments. When a drop-down owns the action, it then records start-at-main as the chosen mode in
 * the connection state and as the drop-down's default. The action is enabled only while the
 * connection allows restart.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ConnectionState;
import com.belbelio.debugger.views.control.ControlView;

public class StartAtMainAction extends AbstractDebugAction
{
	private static final String EXPRESSION = "main";

	private RunDropDownAction mRunDropDownAction;

	public StartAtMainAction(RunDropDownAction runDropDownAction)
	{
		super(StartAtMainAction_LS.START_AT_MAIN, DebuggerPlugin.getImageDescriptor("RightStop.gif"));
		mRunDropDownAction = runDropDownAction;
	}

	@Override
	public void run()
	{
		try
		{
			// The stop expression is set before the start command is issued.
			getConnection().commands().setDebugFrom(EXPRESSION);
			getConnection().commands().start(getConnection().getArgs());
			if (mRunDropDownAction != null)
			{
				ConnectionState state = ControlView.getConnectionState(getConnection());
				if (state != null)
				{
					state.setRunButtonState(RunDropDownAction.START_AT_MAIN);
				}
				// This makes the drop-down's button show and repeat start-at-main until another
				// mode is chosen.
				mRunDropDownAction.setDefaultAction(RunDropDownAction.START_AT_MAIN);
			}
		}
		catch (NoConnection e)
		{
			// Reached when any connection call fails, leaving the remembered mode and the
			// drop-down default unchanged.
			showNoConnectionError(StartAtMainAction_LS.START_AT_MAIN);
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
