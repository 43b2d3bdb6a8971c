package com.belbelio.debugger.logging;

import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IEngineTextListener;
import com.belbelio.debugger.control.STD;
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

/**
 * Copies engine text, except STD.IN, into the capture file named in the launch configuration.
 */
public class DebugCommandLogger extends AbstractDebugLogger implements IControllerStateChangeListener, IEngineTextListener {

	private FileOutputStream mCommandLog = null;
	private boolean mEngineTextListenerAdded = false;
	private ConnectionController mController;
	private final static char NEWLINE_CHAR = '\n';

	/**
	 * Constructor of the debug command logger. Registers for controller state changes; the file specified
	 * in the debug configuration is opened when connected.
	 */
	public DebugCommandLogger(ConnectionController aController) {
		mController = aController;
		// Registers itself on construction, so dispose must be called to unregister.
		aController.getState().addControllerStateChangeListener(this);
	}

	public void dispose() {
		mController.getState().removeControllerStateChangeListener(this);
	}

	public synchronized void controllerStateChanged(ControllerState state) {
		// The file is opened once the connection is up (no event reports connecting).
		if (state.isConnected() && mCommandLog == null) {
			String error = null;
			boolean append = false;
			ConfigurationData configuration = state.getController().getConfigurationData();
			if (configuration != null) {
				// Retrieve the configuration attribute and validate the file
				try {
					String pathName = configuration.getAttribute("org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", "");
					append = configuration.getAttribute("org.eclipse.debug.ui.ATTR_APPEND_TO_FILE", false);
					// With an empty path, checkValidity is skipped and getConsoleFile returns the
					// file from any earlier call. On the first connection that is null, and
					// nothing is opened.
					if (pathName != null && pathName.length() > 0) {
						error = checkValidity(pathName);
					}
					if (error == null) {
						try {
							File commandFile = getConsoleFile();
							if (commandFile != null) {
								mCommandLog = new FileOutputStream(commandFile, append);
								// Write a time stamp into the file
								Date date = Calendar.getInstance().getTime();
								// Only the date is written, in US long format, encoded with the
								// platform default charset.
								String time = DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(date);
								time += NEWLINE_CHAR;
								byte[] dateHeader = time.getBytes();
								mCommandLog.write(dateHeader);
								// Add a listener to the engine to get the command and stdout traces
								if (!mEngineTextListenerAdded) {
									mController.addEngineTextListener(this);
									mEngineTextListenerAdded = true;
								}
							}
						} catch (FileNotFoundException e) {
							// mLog is set by checkValidity before the stream is opened, so it is
							// non-null here.
							error = "File " + mLog.getName() + " was not found";
							DebuggerPlugin.log(error);
						} catch (IOException e) {
							error = "Couln't write date header to file " + mLog.getName();
							DebuggerPlugin.log(error);
						}
					}
				} catch (CoreException e) {
					error = "Error accessing the output file name from the Commons Tab map";
					DebuggerPlugin.log(error);
				}
			}
		} else if (state.isClosed() && mCommandLog!=null) {
			// The field is cleared afterwards so the file is reopened on the next connection.
			try {
				mCommandLog.flush();
				mCommandLog.close();
			} catch (IOException e) {
				String error = "Error closing command log";
				DebuggerPlugin.log(error);
			} finally {
				mCommandLog = null;
			}
		}
	}

	/**
	 * Text is written as given, with no newline added. Lines arriving while no file is open are dropped.
	 */
	public void logLine(STD aStd, String aText) {
		FileOutputStream commandLog = mCommandLog;
		if (aStd != STD.IN && commandLog != null) {
			byte[] buffer = aText.getBytes();
			try {
				commandLog.write(buffer);
			} catch (IOException e) {
				String error = "Error logging stdout bytes to file";
				DebuggerPlugin.log(error);
			}
		}
	}
}
