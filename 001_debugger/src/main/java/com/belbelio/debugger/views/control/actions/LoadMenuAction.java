/*
 * Opens the load dialog for the current connection and turns its choices into one controller
 * command. The chosen file, an optional offset and a read-now flag go to addSymbolFile, file, load
 * or loadFile, according to the dialog's command type index.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.views.control.LoadDebuggerFilesDialog;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Asks for an image or symbol file and loads it into the current connection, in the way chosen
 * in the dialog: add its symbols, make it the debugged file, load it to the target, or both.
 */
public class LoadMenuAction extends AbstractDebugAction {

	/** The load types, in the order of the dialog's list. */
	private static final int ADD_SYMBOLS = 0;
	private static final int FILE = 1;
	private static final int LOAD = 2;
	private static final int LOAD_FILE = 3;

	public LoadMenuAction() {
		super(LoadMenuAction_LS.LOAD);
		// Enabled on a consistent connection that is stopped, terminated, reset or in the null
		// state, and disabled while commands are queued.
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
		setExecutionStateEnablement(ExecutionState.STOPPED, ExecutionState.TERMINATED, ExecutionState.RESET, ExecutionState.NULL);
		setDisabledWhenQueueNonEmpty(true);
	}

	@Override
	public void run() {
		final ConnectionController controller;
		try {
			controller = getConnection();
		} catch (NoConnection e) {
			showNoConnectionError(LoadMenuAction_LS.LOAD);
			return;
		}
		LoadDebuggerFilesDialog dialog = new LoadDebuggerFilesDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), controller);
		// Cancelling the dialog sends no command.
		if (dialog.open() != Window.OK) {
			return;
		}

		File file = new File(dialog.getFile());
		// An empty offset means the file's own load address.
		String offset = dialog.getOffset().isEmpty() ? null : dialog.getOffset();
		// When demand loading is on, symbols are not read at once, so readNow is its inverse.
		boolean readNow = !dialog.isDemandLoadingEnabled();
		Commands commands = controller.commands();
		switch (dialog.getCommandType()) {
		case ADD_SYMBOLS:
			commands.addSymbolFile(file, offset, readNow);
			break;
		case FILE:
			commands.file(file, offset, readNow);
			break;
		case LOAD:
			// The load command takes no read-now flag.
			commands.load(file, offset);
			break;
		case LOAD_FILE:
			commands.loadFile(file, offset, readNow);
			break;
		// An index outside 0 to 3 sends nothing.
		default:
			break;
		}
	}
}
