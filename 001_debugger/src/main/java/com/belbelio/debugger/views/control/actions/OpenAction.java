/*
 * Opens the launch configuration dialog for the debug launch group on the active window's shell.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the Debug Configurations dialog to create or launch a connection.
 */
public class OpenAction extends AbstractDebugAction {

	public OpenAction() {
		super(OpenAction_LS.CONNECT_TO_TARGET, DebuggerPlugin.getImageDescriptor(DebuggerImages.DEBUG_CONNECT));
		// Needs no connection.
		setEnablement(ALWAYS_ENABLED);
	}

	@Override
	public void run() {
		// This must run on the UI thread, because getActiveWorkbenchWindow returns null off that
		// thread.
		DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				StructuredSelection.EMPTY, IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
	}
}
