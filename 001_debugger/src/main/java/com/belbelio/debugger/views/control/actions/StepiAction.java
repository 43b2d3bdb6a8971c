/*
 * Workbench action that steps the target either by one machine instruction or by one source line,
 * depending on whether the current connection is in instruction-stepping mode. run() issues the
 * matching step and getText() returns the label for that same choice. Once a connected controller
 * state arrives, the action registers for instruction-stepping changes and refires its text so
 * menus and toolbars relabel themselves.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.InstructionSteppingListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.disassembly.DisassemblyView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Step instruction action
 *
 */
public class StepiAction extends AbstractDebugAction implements
		InstructionSteppingListener, IWorkbenchWindowActionDelegate {

	private static final String STEPI_ACTION_DEFINITION_ID = "com.belbelio.debugger.ux.commands.stepi";

	
	static String mIdPrefix = "com.belbelio.disassembly.pane.";
	static int mId = 0;
	/**
	 * Construct new action
	 */
	public StepiAction() {
		// Starts with the source-line label until getText() is consulted after a state change.
		super(StepiAction_LS.STEP_SOURCE_LINE,
				DebuggerPlugin.getImageDescriptor("StepInto.gif"));
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
		setExecutionStateEnablement(ExecutionState.STOPPED);
		setEnabledDuringSemihosting(false);
		setActionDefinitionId(STEPI_ACTION_DEFINITION_ID);					
		setDisabledWhenQueueNonEmpty(true);		
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// Outside instruction-stepping mode this steps one instruction and then opens the
		// disassembly view; otherwise it steps one source line. Without a connection an error
		// naming the instruction-step action is shown.
		try {
			final ConnectionController controller = getConnection();
			if (!controller.isInstructionStepping())
			{
				controller.commands().stepInstruction();
				DisassemblyView.showDisassemblyView();
			}
			else
			{
				controller.commands().stepSourceLine();
			}
		} catch (NoConnection e) {
			showNoConnectionError(StepiAction_LS.STEPI);
		}
	}

	/**
	 * @see org.eclipse.jface.action.IAction#getText()
	 */
	@Override
	public String getText() {
		try {
			final ConnectionController controller = getConnection();
			// Mirrors the branch in run() so the label describes the step that run() would
			// perform; with no connection it falls back to the source-line label.
			if (!controller.isInstructionStepping()) {
				return StepiAction_LS.STEPI;
			} else {
				return StepiAction_LS.STEP_SOURCE_LINE;
			}
		} catch (NoConnection e) {
			return StepiAction_LS.STEP_SOURCE_LINE;
		}
	}
	
	@Override
	public void controllerStateChanged(ControllerState state) {
		super.controllerStateChanged(state);
		if (state.isConnected()) {
			state.getController().addInstructionSteppingListener(this);
			firePropertyChange(IAction.TEXT, null, getText());
		}
	}

	@Override
	public void updateInstructionStepping(ConnectionController controller,
			boolean instructionStepping) {
		try {
			// Ignores notifications from controllers other than the current one; a missing
			// connection is swallowed because there is no label to change.
			if (getConnection() == controller) {
				firePropertyChange(IAction.TEXT, null, getText());
			}
		} catch (NoConnection e) {
		}
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}	
}
