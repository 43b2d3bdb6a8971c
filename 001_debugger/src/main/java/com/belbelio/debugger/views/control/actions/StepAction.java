/*
 * Steps the current connection by one source line or one instruction, chosen by the connection's
 * instruction-stepping flag, and keeps its label matching that flag. It registers itself as an
 * instruction-stepping listener each time a connection becomes connected. It fires its TEXT
 * property again whenever the current connection's mode changes.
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
import com.belbelio.debugger.views.disassembly.DisassemblyView;

import org.eclipse.jface.action.IAction;

/**
 * Steps one source line, or one instruction when the connection steps by instruction.
 */
public class StepAction extends AbstractDebugAction implements InstructionSteppingListener {

	public StepAction() {
		super(StepAction_LS.STEP_SOURCE_LINE, DebuggerPlugin.getImageDescriptor(DebuggerImages.STEP_INTO));
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
		setExecutionStateEnablement(ExecutionState.STOPPED);
		setEnabledDuringSemihosting(false);
		setDisabledWhenQueueNonEmpty(true);
	}

	@Override
	public void run() {
		try {
			final ConnectionController controller = getConnection();
			if (controller.isInstructionStepping()) {
				controller.commands().stepInstruction();
				// After an instruction step the disassembly view is shown, so the new position can
				// be seen at instruction level.
				DisassemblyView.showDisassemblyView();
			} else {
				controller.commands().stepSourceLine();
			}
		} catch (NoConnection e) {
			showNoConnectionError(getText());
		}
	}

	@Override
	public String getText() {
		try {
			return getConnection().isInstructionStepping() ? StepAction_LS.STEP_INSTRUCTION : StepAction_LS.STEP_SOURCE_LINE;
		} catch (NoConnection e) {
			// With no connection, the label falls back to the source-line text.
			return StepAction_LS.STEP_SOURCE_LINE;
		}
	}

	@Override
	public void controllerStateChanged(ControllerState state) {
		super.controllerStateChanged(state);
		if (state.isConnected()) {
			state.getController().addInstructionSteppingListener(this);
			// Announcing the text again lets contributions such as menus and toolbars show the
			// label for the connection's mode.
			firePropertyChange(IAction.TEXT, null, getText());
		}
	}

	@Override
	public void updateInstructionStepping(ConnectionController controller, boolean instructionStepping) {
		try {
			// Mode changes of connections other than the current one are ignored; the check
			// compares identity, not equality.
			if (getConnection() == controller) {
				firePropertyChange(IAction.TEXT, null, getText());
			}
		} catch (NoConnection e) {
		}
	}
}
