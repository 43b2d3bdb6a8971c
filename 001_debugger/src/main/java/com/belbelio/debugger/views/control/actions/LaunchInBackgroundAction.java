/*
 * Takes the launch configuration from the current connection and launches it in debug mode inside
 * an Eclipse job. The launch therefore runs off the UI thread, and any failure status goes to the
 * job framework.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Connects the current, closed connection again by launching its configuration in a background
 * job, so the workbench stays usable while the target connects.
 */
public class LaunchInBackgroundAction extends AbstractDebugAction {

	public LaunchInBackgroundAction() {
		super(LaunchInBackgroundAction_LS.CONNECT, DebuggerPlugin.getImageDescriptor(DebuggerImages.DEBUG_CONNECT));
		// Enabled only while the connection is in the CLOSED permission state.
		setEnablement(ControllerStatePermissions.PermissionState.CLOSED);
	}

	@Override
	public void run() {
		final ILaunchConfiguration config;
		try {
			config = getConnection().getConfigurationData().getConfig();
		} catch (NoConnection e) {
			showNoConnectionError(LaunchInBackgroundAction_LS.CONNECT);
			return;
		}
		// The configuration name fills the first argument of the CONNECTING pattern to name the
		// job.
		Job job = new Job(MessageFormat.format(LaunchInBackgroundAction_LS.CONNECTING, config.getName())) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					config.launch(ILaunchManager.DEBUG_MODE, monitor);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					// Returning the error status lets the job framework report the failed launch.
					return e.getStatus();
				}
			}
		};
		// A system job shows no progress dialog to the user.
		job.setUser(false);
		job.schedule();
	}
}
