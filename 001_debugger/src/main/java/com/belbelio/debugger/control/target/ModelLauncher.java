package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.launcher.CancelledException;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.shell.AbstractProcStreamListener;
import com.belbelio.shell.ShellException;
import com.belbelio.util.HostInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Launches command line and reports back whether or not the process was successful
 */
public class ModelLauncher {
	/**
	 * Must match a whole stdout line such as "device_serial->Port=5000". Group 1 is the device
	 * name and group 2 the digits, which may be empty.
	 */
	private static final Pattern PORT_PATTERN = Pattern
			.compile("device_(.*)\\-\\>Port=(\\d*)");	

	/**
	 * Everything after the prefix on the line is stored as the model address.
	 */
	private static final Pattern IP_PATTERN = Pattern
			.compile("Model IP address: (.*)");

	/**
	 * matches() needs the whole line to be exactly this text.
	 */
	private static final Pattern REUSE_PATTERN = Pattern
			.compile("Reused existing model");

	private boolean foundAddress;
	private boolean aborted;
	List<String> errors;

	private boolean done;
	
	private String printableErrorMessage() {
		StringBuilder result = new StringBuilder();
		for (String line : errors) {
			result.append(line);
			result.append(' ');
		}
		return result.toString();
	}
	
	private static void warn (String msg)
	{
		DebuggerPlugin.log(msg);
	}
	
	/** 
	 * Launches a command line and collects all StdOut and StdErr Out from the process
	 * 
	 * @param monitor progress monitor to handle cancellations with
	 * @param args command line arguments, executable path should be first argument (index 0)
	 * @param stayAliveFile file that is deleted when the launch is cancelled
	 * @param modelInfo the ModelInfo structure to be filled in from the model output
	 * @throws TargetControllerException
	 * @throws CancelledException
	 */
	public void startModel(IProgressMonitor monitor, List<String> args, final File stayAliveFile, final ModelInfo modelInfo)
			throws TargetControllerException, LaunchException, CancelledException {
		// Reset on every launch so a previous cancel or error list does not carry over.
		aborted = false;
		errors = new ArrayList<String>();
		
		File appFile = new File(args.get(0));
		try {
			final ShellCopy shell = new ShellCopy(null, args);

			// Make sure that libraries packaged with the application being launched
			// will be loaded by the operating system rather than system libraries.
			shell.appendPathEnvVar(getEnvLibPathVarName(), appFile.getParent());

			shell.addErrorOutputListener(new AbstractProcStreamListener() {

				@Override
				public void lineRead(String line) {
					// Every stderr line is collected; whether it fails the launch is decided after
					// the wait.
					errors.add(line);
				}
			});

			shell.addStandardOutputListener(new AbstractProcStreamListener() {

				@Override
				public void lineRead(String stdline) {
					extractAddress(modelInfo, stdline);
					extractDevicePort(modelInfo, stdline);
					extractReusedFlag(modelInfo, stdline);
				}

			});

			executeAndWait(monitor, stayAliveFile, shell);

		} catch (ShellException e) {
			errors.add(e.getMessage());
		}

		// Non-empty stderr is fatal only when it contains "ERROR" and the launch was not aborted.
		// Other stderr output is logged as a warning.
		if (errors.size() > 0) {
			if (aborted) {
				DebuggerPlugin.log(
						MessageFormat.format(ModelLauncher_LS.MODEL_LAUNCHER_FAILURE, errors.toString()));
			} else {
				String msg = printableErrorMessage();
				if (msg.contains("ERROR")) {
					throw new LaunchException(MessageFormat.format(
							ModelLauncher_LS.MODEL_LAUNCHER_FAILURE, msg),
							ModelLauncher_LS.MODEL_STDERR_ERROR);
				} else
					warn(msg);
			}
		} else if (aborted) {
			throw new TargetControllerException(ModelLauncher_LS.MODEL_LAUNCHER_CANCELLED);
		}
	}

	private void executeAndWait(IProgressMonitor monitor, File stayAliveFile,
			final ShellCopy shell) throws ShellException, CancelledException {
		// Both must be reset before the model starts, or a previous run's exit or address would
		// end this wait at once.
		done = false;
		setAddressFound(false);
		LauncherPlugin
				.info("Launch model: " + shell.toString());
		shell.execute();
		// The waiter sets done when the process exits, so the polling loop also ends if the model
		// dies before printing its address.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					shell.waitFor();
					done = true;
				} catch (ShellException exception) {
					errors.add(exception.getMessage());
					done = true;
				}
			}
		};
		t.start();
		// Wait until the model started up.
		while (!hasFoundAddress() && !done && !aborted) {
			handleCancel(monitor, shell, stayAliveFile);
			try {
				Thread.sleep(10);// Check every 10ms.
			} catch (InterruptedException e) {
				/* No important work to do here. */
			}
			monitor.worked(1);
		}
	}

	/**
	 * Synchronized because foundAddress is written from the output listener and read by the
	 * polling loop.
	 */
	private synchronized boolean hasFoundAddress() {
		return foundAddress;
	}

	void handleCancel(IProgressMonitor monitor, ShellCopy shell,
			File stayAliveFile) throws CancelledException {
		if (monitor.isCanceled()) { // Check if abort model start up requested
			aborted = true;
			shell.terminate();// Bring down the model

			// Also need to delete stay alive file...we'll never need it again
			if (stayAliveFile.exists()) {
				if (!stayAliveFile.delete()) {
					DebuggerPlugin.log(MessageFormat.format(
							ModelLauncher_LS.TEMP_FILE_WARNING,
							stayAliveFile.getName()));
				}
			}
			try {
				// Then wait for model to stop
				shell.terminateAndWait();
			} catch (ShellException e) {
				// Finally, stop even if still running
				shell.terminate();
			}
			// Cancellation always ends in CancelledException after the model has been brought
			// down.
			throw new CancelledException();
		}
	}

	void extractAddress(final ModelInfo modelInfo, String stdLine) {
		Matcher m = IP_PATTERN.matcher(stdLine);
		if (m.matches()) {
			modelInfo.setAddress(m.group(1));
			// Matching this line ends the startup wait in executeAndWait, even if no port has been
			// reported yet.
			setAddressFound(true);
		}
	}

	private synchronized void setAddressFound(boolean value) {
		foundAddress = value;
	}

	void extractDevicePort(final ModelInfo modelInfo, String line) {
		Matcher m = PORT_PATTERN.matcher(line);
		if (m.matches()) {
			// The device name is trimmed, so "device_serial ->Port=5000" is stored under "serial".
			modelInfo.setPort(m.group(1).trim(), m.group(2));
		}
	}

	void extractReusedFlag(final ModelInfo modelInfo, String stdLine) {
		Matcher m = REUSE_PATTERN.matcher(stdLine);
		if (m.matches()) {
			modelInfo.setReused(true);
		}
	}

	/** 
	 * @return the name of the environment variable holding the
	 * 		library path on this platform.
	 */
	private String getEnvLibPathVarName() {
		// The executable's directory is appended to this variable: "Path" on Windows,
		// LD_LIBRARY_PATH elsewhere.
		if (HostInfo.isWindows()) {
			return "Path"; //$NON-NLS-1$ 
		} else {
			return "LD_LIBRARY_PATH"; //$NON-NLS-1$
		}
	}

}
