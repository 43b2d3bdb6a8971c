/*
 * Opens a semihosting log file named in the debug configuration each time the controller reports a
 * connection. It hands the file's stream to the controller, and flushes and closes the stream when
 * the connection closes. The constructor registers the logger for state changes and dispose
 * removes it. The inherited checkValidity resolves and checks the path and stores the file that
 * getConsoleFile returns.
 */
package com.belbelio.debugger.logging;

import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;

public class SemihostingLogger extends AbstractDebugLogger implements IControllerStateChangeListener {

	/**
	 * Stream opened on connect and passed to the controller; closed on the closed state.
	 */
	private FileOutputStream mSemihostingLog = null;
	private ConnectionController mController;
	private final static char NEWLINE_CHAR = '\n';

	/**
	 * Constructor of the Semihosting logger. Registers for controller state changes; the file specified
	 * in the debug configuration is opened once connected.
	 * 
	 * @param aController
	 */
	public SemihostingLogger(ConnectionController aController) {
		mController = aController;
		aController.getState().addControllerStateChangeListener(this);
	}

	// IControllerStateChangeListener
	public void controllerStateChanged(ControllerState state) {
		if (state.isConnected()) {
			String error = null;
			boolean append = false;

			ConnectionController controller = state.getController();
			ConfigurationData configuration = state.getController().getConfigurationData();
	
			if (configuration.hasConfig()) {
				// Retrieve the configuration attribute and validate the file
				try {
					// An empty path skips checkValidity, so getConsoleFile returns the file an
					// earlier check left, or null if none has run, and then nothing is opened.
					String pathName = configuration.getAttribute("LoggingFile", "");
					append = configuration.getAttribute("append", false);
					if (pathName != null && pathName.length() > 0) {
						error = checkValidity(pathName);
					}
					if (error == null) {
						try {
							File semihostingFile = getConsoleFile();
							if (semihostingFile != null) {
								// The append attribute chooses between adding to existing content
								// and truncating the file.
								mSemihostingLog = new FileOutputStream(semihostingFile, append);
								// Write a time stamp into the file
								Date date = Calendar.getInstance().getTime();
								// The header is the current date in long US style plus a newline,
								// encoded with the platform default charset.
								String time = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(date);
								time += NEWLINE_CHAR;
								byte[] dateHeader = time.getBytes();
								mSemihostingLog.write(dateHeader);
								// Add the FileOutputStream to the Connection
								controller.setSemihostingLogFile(mSemihostingLog);
							}
						} catch (FileNotFoundException e) {
							error = "File " + mLog.getName() + " was not found";
							// On each failure the controller's log stream is set to null and the
							// message is logged.
							controller.setSemihostingLogFile(null);
							DebuggerPlugin.log(error);
						} catch (IOException e) {
							error = "Couln't write date header to file " + mLog.getName();
							controller.setSemihostingLogFile(null);
							DebuggerPlugin.log(error);
						}
					}
				} catch (CoreException e) {
					error = "Error accessing the output file name from the Launcher Panel";
					controller.setSemihostingLogFile(null);
					DebuggerPlugin.log(error);
				}
			}
		} else if (state.isClosed() && mSemihostingLog!=null) {
			// A failure while closing is logged, not rethrown.
			try {
				mSemihostingLog.flush();
				mSemihostingLog.close();
			} catch (IOException e) {
				String error = "Error closing semihosting log";
				DebuggerPlugin.log(error);
			}
		}
	}

	/**
	 * Remove the registered controller state change listener.
	 */
	public void dispose() {
		mController.getState().removeControllerStateChangeListener(this);
	}
}
