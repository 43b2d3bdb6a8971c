/*
 * Sends an interrupt to the current connection's target while it runs, and shows the no-connection
 * error when there is no current connection.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;

/**
 * Interrupts the current connection's running target.
 */
public class PauseAction extends AbstractDebugAction {

	public PauseAction() {
		super(PauseAction_LS.INTERRUPT, DebuggerPlugin.getImageDescriptor(DebuggerImages.SUSPEND));
		// Enabled in consistent or inconsistent controller state, but only while execution is
		// running.
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
				ControllerStatePermissions.PermissionState.INCONSISTENT);
		setExecutionStateEnablement(ExecutionState.RUNNING);
		// A target waiting for semihosting input is running and can be interrupted too.
		setEnabledDuringSemihosting(true);
	}

	@Override
	public void run() {
		try {
			getConnection().interrupt();
		} catch (NoConnection e) {
			// The action's own label titles the error.
			showNoConnectionError(PauseAction_LS.INTERRUPT);
		}
	}
}
