package com.belbelio.debugger.logging;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Base for the file loggers. It resolves and checks a log file and keeps it in mLog for
 * getConsoleFile.
 */
public abstract class AbstractDebugLogger {

	protected File mLog = null;

	protected File getConsoleFile() {
		return mLog;
	}

	/**
	 * Checks if specified file is valid.
	 * 
	 * @param pathName - the file path name
	 * @return a message if file is invalid, null otherwise
	 */
	protected String checkValidity(String pathName) {
		
		String error = null;
		String iniPath = "";
		// A relative name is prefixed with the console directory preference when it is set and
		// enabled, otherwise with the workspace instance location. The two are joined as parent
		// directory and child name.
		if (!FilePath.isFullPath(pathName)) {
			DebuggerPlugin plugin = DebuggerPlugin.getInstance();
			if( plugin == null ) {
				// Without the plugin, mLog is left as it was and no error is reported.
				return null;
			}
			IPreferenceStore store = plugin.getPreferenceStore();
			String configuredPath = store.getString("com.belbelio.debugger.plugin.console");

			if (configuredPath != null && configuredPath.length() > 0
					&& store.getBoolean("com.belbelio.debugger.plugin.consolebool")) {
				iniPath = configuredPath;
			} else {
				// Use the instance location as default unless overriden in preferences
				iniPath = Platform.getInstanceLocation().getURL().getPath();
			}
		}

		// mLog is set even when an error is returned below.
		mLog = iniPath.length() == 0 ? new File(pathName) : new File(iniPath, pathName);
		if (mLog.exists()) {
			if (!mLog.canWrite()) {
				error = MessageFormat.format(AbstractDebugLogger_LS.CANT_WRITE, mLog.getName());
			}
		} else {
			try {
				mLog.createNewFile();
				// If it still can't be written, report a CANT_WRITE error
				if (!mLog.canWrite()) {
					error = MessageFormat.format(AbstractDebugLogger_LS.CANT_WRITE, mLog.getName());
				}
			} catch (IOException e) {
				error = e.toString();
				// Keeps the text from the first colon on, dropping the exception class name. For
				// example, "java.io.IOException: Access denied" becomes ": Access denied".
				int i = error.indexOf(':');
				if (i > 0) {
					error = error.substring(i);
				}
			}
		}
		if (error != null) {
			showError(error);
		}
		return error;
	}

	/**
	 * Show a given error message in a pop-up.
	 * 
	 * @param error - a string holding the error message
	 */
	public void showError(final String error) {
		// asyncExec lets this be called off the UI thread, and the active shell is looked up only
		// when the runnable runs.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getDisplay()
						.getActiveShell();
				com.belbelio.eclipse.toolkit.widget.Error.show(shell, error);
			}
		});
	}
}
