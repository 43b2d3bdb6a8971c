/*
 * Sets up an Android target for a debug session in three script-driven stages: pull files from the
 * device, run the setup script, then start the connect script as a gdbserver process wired to the
 * application pipes. Script paths come from the ConfigDBHelper, while arguments and progress
 * messages come from launch details built from the launch configuration. Cancellation is checked
 * between stages, and the progress monitor is always closed.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.launcher.CancelledException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AndroidTargetController extends AbstractTargetController
{
	public AndroidTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper)
	{
		super(config, cdbHelper);
		// The gdb address is fixed to localhost for every Android session and is set at
		// construction, before any setup runs.
		setSessionParameter("gdb_address", "localhost");
	}

	@Override
	void doTargetSetup(ChildProcessNotifier childNotifier, IProgressMonitor monitor) throws CancelledException, 
		LaunchException, 
		CoreException, 
		TargetControlScriptException, InterruptedException, TargetControllerException 
	{		
		// Begin the monitored task
		int totalWork = 1000;
		// The worked amounts add up to this total: 100 + 300 + 300 + 300 = 1000.
		monitor.beginTask( AndroidTargetController_LS.SETTING_UP_TARGET, totalWork);

		AndroidLaunchDetails launchDetails = AndroidLaunchDetails.makeLaunchDetails(mConfig);

		try 
		{
			String setupCmd = this.mCDBHelper.getAndroidSetupScriptPath();
			String connectCmd = this.mCDBHelper.getAndroidConnectScriptPath();
			String pullFileCmd = this.mCDBHelper.getAndroidPullFileScriptPath();
			
			// The pipes must exist before the gdbserver process is built below, because it takes
			// their streams.
			createApplicationPipes();
			
			monitor.worked(totalWork/10);			
			CancelledException.CheckCancel(monitor);
			
			//run the pull file script
			monitor.subTask(launchDetails.getPullingMessage());
			TargetControlScriptRunner.runScript(pullFileCmd, launchDetails.pullArgs(), null, null, null);
			
			monitor.worked(3 * totalWork/ 10);			
			CancelledException.CheckCancel(monitor);
			
			//run the setup script
			monitor.subTask(launchDetails.getSettingUpMessage());
			TargetControlScriptRunner.runScript(setupCmd, launchDetails.setupArgs(), null, null, null);
			
			monitor.worked(3 * totalWork/ 10);			
			CancelledException.CheckCancel(monitor);
			
			//run the connect script as the gdbserver process
			monitor.subTask(launchDetails.getConnectingMessage());
			runTargetControlProcess(
					new AndroidGdbServerProcess(
							connectCmd, launchDetails.connectArgs(),
							this.mApplicationPipes.getOutputPipe().getOutputStream(), 
							this.mApplicationPipes.getErrorPipe().getOutputStream(), 
							this.mApplicationPipes.getInputPipe().getInputStream(), 
							childNotifier
							));

			monitor.worked(3 * totalWork/ 10);			
		}
		finally
		{			
			// This runs even when a script throws or cancellation is detected, so the monitor is
			// always closed.
			monitor.done();
		}
	}
}
