/*
 * Restarts the connected application with the connection's stored arguments. When the action
 * belongs to a drop-down, it then records plain run as the chosen start mode in both the
 * connection's state and the drop-down's default. The action is enabled only while the connection
 * allows restart.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ConnectionState;
import com.belbelio.debugger.views.control.ControlView;

public class RunAction extends AbstractDebugAction
{
	private RunDropDownAction mRunDropDownAction;

	public RunAction(RunDropDownAction runDropDownAction)
	{
		super(RunAction_LS.RUN, DebuggerPlugin.getImageDescriptor("Restart.gif"));
		mRunDropDownAction = runDropDownAction;
	}

	@Override
	public void run()
	{
		try
		{
			String args = getConnection().getArgs();
			getConnection().commands().run(args);
			// A null drop-down skips only the mode bookkeeping; the restart itself has already
			// been issued.
			if (mRunDropDownAction != null)
			{
				ConnectionState state = ControlView.getConnectionState(getConnection());
				if (state != null)
				{
					state.setRunButtonState(RunDropDownAction.RUN);
				}
				mRunDropDownAction.setDefaultAction(RunDropDownAction.RUN);
			}
		}
		catch (NoConnection e)
		{
			// NoConnection from any call above lands here, so neither the state nor the drop-down
			// default is changed.
			showNoConnectionError(RunAction_LS.RUN);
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
