package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * A generic helper for the GDB based targets like model, hw or gdbserver.
 *
 * It processes the launch configuration and constructs the default settings
 * that could be passed to a ITargetControlScriptAPI interface implementation.
 *
 */
abstract class GDBTargetController extends AbstractTargetController {
	private static final String RSE_TAG = "RSE://";

	static boolean isRSE(ConfigDBHelper cdbHelper) {
		boolean isRSE = false;
		IScript setup = cdbHelper.getSetupScript();
		if (setup != null)
			isRSE = setup.getAbstractPath().equals(RSE_TAG);
		return isRSE;
	}

	static boolean isModelConnection(ConfigDBHelper cdbHelper) {
		// Having a launch script is what classifies the connection as a model connection.
		if (cdbHelper.getLaunchScript() != null)
			return true;
		return false;
	}

	static boolean isConnectToExisting(ConfigDBHelper cdbHelper) {
		return cdbHelper.isConnectToExistingGDBServer();
	}

	/**
	 * @param config
	 * @param cdbHelper
	 * @throws CoreException
	 */
	public GDBTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper) throws CoreException {
		super(config, cdbHelper);
	}

	void setAlternativeHost(String hostPort) {
		// Overwrites the "gdb_address" session parameter with the given value.
		setSessionParameter("gdb_address", hostPort);
	}

	/**
	 *  Fetches the command of the debug-able resources.
	 *  Can return null in case there are no debug additional debug resources.
	 */
	String getDebugCommand() throws CoreException {
		String execType = mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		boolean debugResidentApp = "DEBUG_RESIDENT_APP".equals(execType);
		boolean downloadAndDebugApp = "DOWNLOAD_DEBUG".equals(execType);
		
		String debugCommand = null;
		
		// The resources of the selected debug operation are stored in the launch configuration.
		String fileTypeKey = "FILES." + mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		List<Resource> appsToDebug = ResourceLaunchConfigHelper.loadResourcesFromConfig(fileTypeKey, mConfig);

		try {
			if (debugResidentApp) {
				// If several APPLICATION_ON_TARGET resources are stored, the last one wins.
				for (Resource res : appsToDebug) {
					if (res.getType() == ResourceType.APPLICATION_ON_TARGET) {
						debugCommand = res.getValue();
					}
				}
			} else if (downloadAndDebugApp) {
				String appToDownload = null;
				String destFolder = null;
				for (Resource res : appsToDebug) {
					if (res.getType() == ResourceType.APP_ON_HOST_TO_DOWNLOAD) {
						appToDownload = res.getValue();
					} else if (res.getType() == ResourceType.TARGET_DOWNLOAD_DIR) {
						destFolder = res.getValue();
					}
				}
				// Both the host application and the target directory are needed, or the command
				// stays null. Only the host file name is kept: "C:/build/app.elf" with "/tmp"
				// gives "/tmp/app.elf".
				if (appToDownload != null && destFolder != null) {
					File f = new File(appToDownload);
					debugCommand = destFolder + "/" + f.getName();
				}
			}
		} catch (Exception e) {
			// Any failure while scanning is logged, and whatever command was found so far,
			// possibly null, is returned.
			DebuggerPlugin.log("Could not find the application resident on the host in the launch configuration.", e);
		}
		return debugCommand;
	}

	/**
	 * Fetches the working directory from the launch configuration
	 */
	String getWorkingDir() throws CoreException {
		String execType = mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		boolean debugResidentApp = "DEBUG_RESIDENT_APP".equals(execType);
		boolean downloadAndDebugApp = "DOWNLOAD_DEBUG".equals(execType);

		String workingDir = null;
		
		// The resources of the selected debug operation are stored in the launch configuration.
		String fileTypeKey = "FILES." + mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		List<Resource> appsToDebug = ResourceLaunchConfigHelper.loadResourcesFromConfig(fileTypeKey, mConfig);

		// Other operations have no working directory and yield null; the last TARGET_WORKING_DIR
		// resource wins.
		if (debugResidentApp || downloadAndDebugApp) {
			for (Resource res : appsToDebug) {
				if (res.getType() == ResourceType.TARGET_WORKING_DIR) {
					workingDir = res.getValue();
				}
			}
		}
		return workingDir;
	}

	/**
	 * Fetches the target arguments from the launch configuration
	 * and performs environment variables substitutions.
	 */
	String getArguments() throws CoreException {
		String cmdlineArgs = mConfig.getAttribute("args.program_args", "");
		// Missing arguments default to an empty string before substitution.
		return LaunchHelper.getStringWithSubsitutiedEclispeVars(cmdlineArgs, false);
	}

	/**
	 * Fetches the target environment from the launch configuration
	 * and performs environment variables substitutions.
	 */
	Map<String, String> getEnvironment() throws CoreException {
		Map<String, String> env = null;
		// Returns null, not an empty map, when the configuration has no environment attribute;
		// callers must handle that.
		Map<String, String> envFromConfigFile = mConfig.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
		if(envFromConfigFile != null){

			String value;
			env = new HashMap<String,String>();
			for(Map.Entry<String,String> e : envFromConfigFile.entrySet()){
				// Only values get variable substitution; keys are copied unchanged.
				value = LaunchHelper.getStringWithSubsitutiedEclispeVars(e.getValue());
				env.put(e.getKey(), value);
			}
		}
		return env;
	}
}
