/*
 * Handles a launch request by dropping the launch Eclipse created and switching to the debugger
 * perspective. It then hands the configuration, mode and monitor to the shared ConnectionManager,
 * which creates the connection.
 */
package com.belbelio.debugger.launcher;

import com.belbelio.debugger.control.ConnectionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Target launcher class.
 */
public class TargetLauncher implements ILaunchConfigurationDelegate
{
	@ Override
	public void launch(final ILaunchConfiguration configuration, String mode, ILaunch launch,
			final IProgressMonitor monitor) throws CoreException
	{

		// The launch is removed from the launch manager before anything else, so it does not stay
		// in the manager's list of launches.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		PerspectiveSwitcher.showDebuggerPerspectiveForLaunch();
		ConnectionManager.getInstance().createConnection(configuration, mode, monitor, false,
				true, false);

	}

}
