/*
 * Offers one step-over button whose effect and label follow the connection's stepping mode. run
 * picks instruction or source-line stepping from the controller, and getText picks the matching
 * label. The action registers as an instruction-stepping listener whenever a connected state
 * arrives. It refires its TEXT property when the current connection's mode changes, so menus and
 * toolbars refresh the label.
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
 * Steps over one source line, or one instruction when the connection steps by instruction;
 * function calls run to their return.
 */
public class StepOverAction extends AbstractDebugAction implements InstructionSteppingListener {

	public StepOverAction() {
		super(StepOverAction_LS.STEP_OVER_SOURCE_LINE, DebuggerPlugin.getImageDescriptor(DebuggerImages.STEP_OVER));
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
				controller.commands().stepOver();
				// Only the instruction step opens the disassembly view; a source step leaves the
				// views as they are.
				DisassemblyView.showDisassemblyView();
			} else {
				controller.commands().stepSourceOver();
			}
		} catch (NoConnection e) {
			showNoConnectionError(getText());
		}
	}

	@Override
	public String getText() {
		try {
			return getConnection().isInstructionStepping() ? StepOverAction_LS.STEP_OVER_INSTRUCTION : StepOverAction_LS.STEP_OVER_SOURCE_LINE;
		} catch (NoConnection e) {
			// With no connection the source-line label is used, matching the label given in the
			// constructor.
			return StepOverAction_LS.STEP_OVER_SOURCE_LINE;
		}
	}

	@Override
	public void controllerStateChanged(ControllerState state) {
		super.controllerStateChanged(state);
		if (state.isConnected()) {
			state.getController().addInstructionSteppingListener(this);
			// The old value is passed as null, so listeners always treat the text as changed.
			firePropertyChange(IAction.TEXT, null, getText());
		}
	}

	@Override
	public void updateInstructionStepping(ConnectionController controller, boolean instructionStepping) {
		try {
			// Mode changes reported by other controllers are ignored; only the current connection
			// decides the label.
			if (getConnection() == controller) {
				firePropertyChange(IAction.TEXT, null, getText());
			}
		} catch (NoConnection e) {
		}
	}
}
