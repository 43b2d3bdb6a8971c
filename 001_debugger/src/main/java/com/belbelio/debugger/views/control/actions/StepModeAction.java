/*
 * Toggles the current connection's instruction-stepping flag, showing the active mode in the icon
 * and the opposite mode in the tooltip. The display is set by updateMode, directly in the
 * constructor and otherwise through an asyncExec onto the UI thread from the connection, state and
 * mode callbacks. A toggle from run therefore appears only once the controller notifies its
 * listeners.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.InstructionSteppingListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.swt.widgets.Display;

/**
 * Switches the current connection between stepping by source line and stepping by instruction.
 * The icon shows the mode in use; the tooltip says what a click does.
 */
public class StepModeAction extends AbstractDebugAction implements InstructionSteppingListener {

	public StepModeAction() {
		super(StepModeAction_LS.STEP_MODE, DebuggerPlugin.getImageDescriptor(DebuggerImages.STEP_MODE_SOURCE));
		// This image is drawn while the action is disabled, whatever the mode.
		setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor(DebuggerImages.STEP_MODE_INACTIVE));
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
				ControllerStatePermissions.PermissionState.INCONSISTENT);
		// Sets the initial icon and tooltip from the connection current at construction, or source
		// mode if there is none.
		updateMode();
	}

	@Override
	public void run() {
		try {
			final ConnectionController controller = getConnection();
			// The listeners, this action among them, are told of the change.
			controller.setInstructionStepping(!controller.isInstructionStepping());
		} catch (NoConnection e) {
			showNoConnectionError(StepModeAction_LS.STEP_MODE);
		}
	}

	/**
	 * Shows the current connection's mode. Call on the UI thread.
	 */
	private void updateMode() {
		// Stays false when there is no connection, giving the source icon and the tooltip that
		// offers instruction stepping.
		boolean instructionStepping = false;
		try {
			instructionStepping = getConnection().isInstructionStepping();
		} catch (NoConnection e) {
		}
		setImageDescriptor(DebuggerPlugin.getImageDescriptor(instructionStepping
				? DebuggerImages.STEP_MODE_INSTRUCTION : DebuggerImages.STEP_MODE_SOURCE));
		// The tooltip names the mode a click switches to, the opposite of the icon.
		setToolTipText(instructionStepping
				? StepModeAction_LS.USE_SOURCE_STEPPING : StepModeAction_LS.USE_INSTRUCTION_STEPPING);
	}

	private void updateModeOnUIThread() {
		// asyncExec queues the refresh on the UI thread and returns at once, so callbacks from
		// other threads never touch the widgets directly.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateMode();
			}
		});
	}

	@Override
	public void controllerStateChanged(ControllerState state) {
		super.controllerStateChanged(state);
		if (state.isConnected()) {
			state.getController().addInstructionSteppingListener(this);
			updateModeOnUIThread();
		}
	}

	@Override
	public void currentConnectionChanged(ConnectionController oldConnection, ConnectionController newConnection) {
		super.currentConnectionChanged(oldConnection, newConnection);
		// Switching to another connection changes which mode is current, so the display is
		// refreshed even without a mode change.
		updateModeOnUIThread();
	}

	@Override
	public void updateInstructionStepping(ConnectionController controller, boolean instructionStepping) {
		try {
			if (getConnection() == controller) {
				updateModeOnUIThread();
			}
		} catch (NoConnection e) {
		}
	}
}
