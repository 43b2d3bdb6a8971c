/*
 * Sets up a GDB debug session on a remote target reached through an RSE connection whose id comes
 * from the launch configuration. During target setup it creates the application pipes and gathers
 * the program, arguments, working directory, environment and GDB port. It hands these, together
 * with the pipe streams, to an RSEGdbServerProcess, which it then runs. When the selected debug
 * operation is DOWNLOAD_DEBUG, it also passes the upload directory, the local program and any
 * other local files taken from that operation's resource entries.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.launcher.CancelledException;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public class RSEGDBTargetController extends GDBTargetController {
	
	private final String mRSEConfigurationID;

	/**
	 * Fails at construction when RSE_CONFIGURATION is absent, so later methods can rely on
	 * mRSEConfigurationID being non-null. When RSE_USE_HOSTNAME is set, the host name of that RSE
	 * connection is registered as the alternative host.
	 */
	public RSEGDBTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper) throws CoreException, TargetControllerException {
		super(config, cdbHelper);
		mRSEConfigurationID = mConfig.getAttribute("RSE_CONFIGURATION", (String)null);
		if (mRSEConfigurationID == null)
			throw new TargetControllerException(RSEGDBTargetController_LS.RSE_CONFIGURATION_MISSING);
		if (mConfig.getAttribute("RSE_USE_HOSTNAME", false)) {
			setAlternativeHost(RSEConnection.getHostName(mRSEConfigurationID));
		}
	}

	@Override
	void doTargetSetup(ChildProcessNotifier childNotifier, IProgressMonitor monitor) throws CancelledException, LaunchException, CoreException, InterruptedException,
			TargetControlScriptException, TargetControllerException {
		// All 20 work units go to configureTarget, and the finally block calls done on the
		// caller's monitor even when setup throws.
		SubMonitor mon = SubMonitor.convert(monitor, 20);
		try {
			createApplicationPipes();
			configureTarget(mon.newChild(20), childNotifier);
			mon.done();
		}
		finally {
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * A missing, empty or non-numeric gdb_port is logged and leaves port at -1, and that value is
	 * passed on to the server process unchanged.
	 */
	void configureTarget(IProgressMonitor monitor, ChildProcessNotifier childNotifier) throws TargetControllerException, InterruptedException, CoreException {
		String portStr = mConfig.getAttribute("gdb_port", "");
		int port = -1;
		if (portStr != null) {
			try {
				port = Integer.parseInt(portStr);
			}
			catch (Exception exception) {
				DebuggerPlugin.log("Unable to parse GDB port [" + portStr + "]", exception);
			}
		}
		String app = getDebugCommand();
		String args = getArguments();
		String dir = getWorkingDir();
		Map<String, String> env = getEnvironment();
		
		// The server process is given the input pipe's input stream and the output and error
		// pipes' output streams; doTargetSetup calls createApplicationPipes before reaching this
		// method.
		InputStream in = mApplicationPipes.getInputPipe().getInputStream();
		OutputStream out = mApplicationPipes.getOutputPipe().getOutputStream();
		OutputStream err = mApplicationPipes.getErrorPipe().getOutputStream();
		
		RSEGdbServerProcess gdbProcess = new RSEGdbServerProcess(mRSEConfigurationID, monitor, in, out, err, childNotifier);
		gdbProcess.setAppParameters(port, app, args, dir, env);
		// Upload settings are read only for a download; getUploadDir and getProgramLocalPath throw
		// when their resource is absent.
		if (wantsToUploadFiles()) {
			gdbProcess.setDownloadFiles(	getUploadDir(), getProgramLocalPath(),
											getOtherFilesLocalPaths());
		}
		
		runTargetControlProcess(gdbProcess);
	}
	
	/**
	 * A missing selection reads as null, which never equals DOWNLOAD_DEBUG, so no upload is
	 * requested.
	 */
	private boolean wantsToUploadFiles() throws CoreException {
		return	"DOWNLOAD_DEBUG".equals(
					mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String) null));
	}
	
	private String getUploadDir() throws CoreException, TargetControllerException {
		String val = getDebugOpResourceValue(ResourceType.TARGET_DOWNLOAD_DIR);
		if (val == null)
			throw new TargetControllerException(RSEGDBTargetController_LS.NO_UPLOAD_DIR);
		return val;
	}

	private String getProgramLocalPath() throws CoreException, TargetControllerException {
		String val = getDebugOpResourceValue(ResourceType.APP_ON_HOST_TO_DOWNLOAD);
		if (val == null)
			throw new TargetControllerException(RSEGDBTargetController_LS.NO_LOCAL_PROGRAM);
		return val;
	}
	
	/**
	 * Collects every OTHER_FILES_ON_HOST value in the order the resources are loaded; the list may
	 * be empty.
	 */
	private List<String> getOtherFilesLocalPaths() throws CoreException {
		List<String> otherFilesLocalPaths = new ArrayList<String>();
		for (Resource resource: getDebugOpResources())
			if (resource.getType() == ResourceType.OTHER_FILES_ON_HOST)
				otherFilesLocalPaths.add(resource.getValue());
		return otherFilesLocalPaths;
	}

	/**
	 * Resources are stored under a prefix built from the selected operation, for example
	 * "FILES.DOWNLOAD_DEBUG", or "FILES.null" when nothing is selected. Each call reloads them
	 * from the configuration.
	 */
	private List<Resource> getDebugOpResources() throws CoreException {
		String resourcePrefix = "FILES." + mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String) null);
		return ResourceLaunchConfigHelper.loadResourcesFromConfig(resourcePrefix, mConfig);
	}
	
	/**
	 * Returns the value of the first resource of the given type, or null when none matches.
	 */
	private String getDebugOpResourceValue(ResourceType type) throws CoreException {
		for (Resource resource: getDebugOpResources())
			if (resource.getType() == type)
				return resource.getValue();
		return null;
	}
}
