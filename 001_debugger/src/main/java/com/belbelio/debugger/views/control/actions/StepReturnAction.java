/*
 * Provides the step-out action. It is enabled only while the connection is stopped, in the
 * CONSISTENT permission state, not semihosting and with no queued commands. run sends a step-out
 * to the current connection.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;

/**
 * Runs until the current function returns to its caller.
 */
public class StepReturnAction extends AbstractDebugAction {

	public StepReturnAction() {
		super(StepReturnAction_LS.STEP_OUT, DebuggerPlugin.getImageDescriptor(DebuggerImages.STEP_RETURN));
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
		setExecutionStateEnablement(ExecutionState.STOPPED);
		setEnabledDuringSemihosting(false);
		setDisabledWhenQueueNonEmpty(true);
	}

	@Override
	public void run() {
		try {
			// Without a connection nothing is sent, and an error naming this action is shown.
			getConnection().commands().stepOut();
		} catch (NoConnection e) {
			showNoConnectionError(StepReturnAction_LS.STEP_OUT);
		}
	}
}
