package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.scriptcontrol.LauncherScriptException;
import com.belbelio.debugger.launcher2.scriptcontrol.ScriptUser;
import com.belbelio.ds.preferences.DSPreferences;
import com.belbelio.util.Tuple;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IPath;

/**
 * This class represents the business logic required to provide a valid
 * IDebugHardware object which can be used in DSE Connection Browser tab.
 * Logic based on USB Browsing capability provided by a browse script
 * 
 */
public final class ScriptDebugHardwareBrowser implements IDebugHardwareBrowser {

	private enum ToolTipCode {
		DEVICE_AVAILABLE,
		DEVICE_UNAVAILABLE,
		DEVICE_REMOVED,
	};

	/**
	 * Constants for browser event types.
	 */
	private static final class BrowseEvent {
		/**
		 * These are the codes event() switches on. The browse task sends them back through
		 * eventHandler.
		 */
		public static final int Started = 1;
		public static final int Stopped = 2;
		public static final int Found = 3;
		public static final int Failed = 4;
	}

	/**
	 * Placeholder in script arguments which is replaced by the install directory.
	 */
	private static final String DS5_INSTALL_DIR = "DS5://";

	/**
	 * A list of current discovered IDebugHardware devices found through
	 * this Browser.
	 */
	private Set<BrowseResult> currentDebugHardware = new HashSet<BrowseResult>();

	/**
	 * A list of current discovered IDebugHardware devices from a browse
	 * operation.
	 */
	private Set<BrowseResult> currentBrowseList = new HashSet<BrowseResult>();

	/**
	 * A link to the notification object for this Browser
	 */
	private DebugHardwareBrowserNotify clientNotify = new DebugHardwareBrowserNotify();

	/**
	 * The maximum time for which this Browser should scan for
	 * IDebugHardware.
	 */
	private int browseTimeout = 10;

	/**
	 * True if the user has selected to have this Browser continually
	 * scan for IDebugHardware until they terminate it.
	 */
	private boolean continuousBrowse = false;

	/**
	 * The script responsible for browsing
	 */
	private final IScript browseScript;

	/**
	 * A handle for the browse event handler object, which should correspond
	 * with a thread which receives events from the RDDI instance.
	 */
	private BrowseEventHandler eventHandler = null;

	/**
	 * Executor responsible for (re)scheduling (re)run of browse script on a separate thread.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

	// Localized Messages
	private static String M_REMOVED;
	private static String M_UNAVAILABLE;
	private static String M_COULD_NOT_RUN_BROWSE_APP;
	private static String M_INVALID_BROWSE_SCRIPT;
	private static String M_TOOL_TIP_KEIL_ULINK2_UNAVAILABLE;
	private static String M_TOOL_TIP_REMOVED;

	static {
		LocalizedMessages.initialize(ScriptDebugHardwareBrowser.class);
		// Must run after initialize, because the map copies the current values of the message
		// fields. The final field declared below may be assigned here before its declaration.
		ToolTipText = prepareToolTipMap();
	}
	
	private static Map<ToolTipCode, String> prepareToolTipMap() {
		Map<ToolTipCode, String> hashMap = new HashMap<ToolTipCode, String>();
		// Available devices get no tooltip.
		hashMap.put(ToolTipCode.DEVICE_AVAILABLE, null);
		hashMap.put(ToolTipCode.DEVICE_UNAVAILABLE, M_TOOL_TIP_KEIL_ULINK2_UNAVAILABLE);
		hashMap.put(ToolTipCode.DEVICE_REMOVED, M_TOOL_TIP_REMOVED);
		return hashMap;
	}

	private static final Map<ToolTipCode, String> ToolTipText;

	/**
	 * Always builds UsbDebugHardware; the cast in parseBrowseResponse depends on that.
	 */
	private static class DebugHardwareFactory {
		public static IDebugHardware createDebugHardware(List<Tuple<String/*key*/, String/*value*/> > params) {
			return new UsbDebugHardware(params);
		}
	}

	/**
	 * Constructor for a Script Debug Hardware Browser
	 * 
	 * @param browseScript the script which performs the browse
	 */
	public ScriptDebugHardwareBrowser(IScript browseScript) {
		super();

		this.browseScript = browseScript;
		this.eventHandler = new BrowseEventHandler(this);
	}

	/**
	 * Start a browse operation, providing the maximum time to scan for, and
	 * whether to browse for any extra time unless stopped.
	 * 
	 * @param browseTimeoutInSeconds
	 *            If not browsing continuously, run browse for this long.
	 * 
	 * @param browseContinuously
	 *            If true, browse continuously unless stopped.
	 * 
	 */
	@Override
	public synchronized void startBrowsing(int browseTimeoutInSeconds, boolean browseContinuously) {
		browseTimeout = browseTimeoutInSeconds;
		continuousBrowse = browseContinuously;

		if (!eventHandler.isActive()) {
			eventHandler.start();
		}

		if (browseScript != null) {
			doPerformScriptedBrowse(browseScript);
		}
	}

	/**
	 * Terminate an ongoing browse operation.
	 */
	@Override
	public synchronized void stopBrowsing() {
		// Cancels further periodic runs. A run already in progress still finishes and sends its
		// events.
		executor.shutdown();
	}

	/**
	 * Terminate any browse operations and stop the event handler.
	 */
	@Override
	public synchronized void closeBrowser() {
		stopBrowsing();
		if (eventHandler.isActive()) {
			try {
				eventHandler.stop();
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Register a client for notification.
	 * 
	 * @param client
	 *            The client to register.
	 */
	@Override
	public void addClient(IDebugHardwareBrowserClient client) {
		clientNotify.addClient(client);
	}

	/**
	 * A browse event has occurred.
	 * 
	 * @param eventType one of the BrowseEvent constants
	 * @param details the event details
	 */
	@Override
	public synchronized void event(int eventType, String details) {
		switch (eventType) {
		case BrowseEvent.Started:
			// Collects everything found across all commands of one run, so removals are judged
			// against the whole run.
			currentBrowseList.clear();
			break;
		case BrowseEvent.Stopped:
			// Any known device missing from this run is reported as removed. Because a failed run
			// still sends Stopped, devices not reached before the failure are reported removed
			// too.
			notifyRemoved(currentBrowseList);

			// In continuous mode every run ends with Stopped, so clients are only told when a
			// single-shot browse ends.
			if (!continuousBrowse) {
				clientNotify.stoppedSession();
			}
			break;
		case BrowseEvent.Found: {
			notifyAddedUpdated(parseBrowseResponse(details));
			break;
		}
		case BrowseEvent.Failed:
			// Communication failure. Any partial results that
			// exist will be in the debughardware list. Issue a
			// warning.
			clientNotify.failedSession(details);
			break;
		}
	}

	/**
	 * Parses returned browse result generating list of debug hardware devices
	 * @param details output generated by browse to analyze
	 * @return set of detectable debug hardware
	 */
	private Set<BrowseResult> parseBrowseResponse(String details) {
		Set<BrowseResult> browse_results = null;

		// Support both Windows'(\r\n) and Unix'(\n) line separators
		String lines[] = details.split("\r?\n");

		// The first line is a comma-separated header; each later line is one device. Example:
		// "ID,Name,Available\n42,probe,1" gives (ID,42), (Name,probe), (Available,1). Input made
		// only of line breaks splits to zero lines, and the method returns null.
		if (lines.length > 0) {
			browse_results = new HashSet<BrowseResult>();
			String properties[] = lines[0].split(",");

			for (int i = 1; i < lines.length ; ++i) {
				// The limit -1 keeps trailing empty fields, so "42,," has three fields. The header
				// split has no limit, so its trailing empty names are dropped.
				String device_info[] = lines[i].split(",",-1);

				// skip lines whose field count does not match the header
				if (device_info.length == properties.length) {
					// build list of tuples (key, value) from parse results
					List<Tuple<String/*key*/, String/*value*/>> param_list = new ArrayList<Tuple<String/*key*/, String/*value*/>>();
					for (int j = 0 ; j < properties.length; j++) {
						param_list.add(new Tuple<String/*key*/, String/*value*/>(properties[j].trim(), device_info[j].trim()));
					}
					// instantiate the UsbDebugHardware object from browse property/value list

					IDebugHardware debug_hw = null;
					try {
						debug_hw = DebugHardwareFactory.createDebugHardware(param_list);
						browse_results.add(new BrowseResult((UsbDebugHardware)debug_hw));
					}
					catch (IllegalArgumentException e) {
						// A row with an unknown header key is logged and skipped. Because the key
						// is in the header, every row of that output is skipped.
						System.out.println(e.toString());
					}

				}
			}
		}
		return browse_results;
	}


	/**
	 * Compare newly found devices
	 * Adds new devices and calls notify events on previously found
	 * 
	 * @param browse_results are the current devices
	 */
	private void notifyAddedUpdated(Set<BrowseResult> browse_results) {
		if (browse_results != null) {
			for (BrowseResult result : browse_results) {
				currentBrowseList.add(result);
				if (currentDebugHardware.add(result) == true) {
					if (result.getAvailable() == false) {
						// Only newly added devices get this detail text. A device already known is
						// not notified again.
						result.setDetails(M_UNAVAILABLE);
					}
					clientNotify.newHardware(result);
				}
			}
		}
	}

	/**
	 * Compare newly found devices with ones found in previous browse
	 * Any devices which are not present in "browse_results" but were found in
	 * previous scans will be removed.
	 * 
	 * @param browse_results are the current devices
	 */
	private void notifyRemoved(Set<BrowseResult> browse_results) {
		List<BrowseResult> remove_list = null;
		if (browse_results != null) {
			remove_list = new ArrayList<BrowseResult>();
			for (BrowseResult result : currentDebugHardware) {
				// find all devices which were not in i a newly found browse_list
				if (!browse_results.contains(result)) {
					// The copy carries the removal state, so the stored entry is left unchanged
					// until it is removed. removeAll only works with copies if a copy equals its
					// source.
					BrowseResult removed_hw = new BrowseResult(result);

					removed_hw.setAvailable(false);
					removed_hw.setDetails(M_REMOVED);
					removed_hw.setToolsTipText(ToolTipText.get(ToolTipCode.DEVICE_REMOVED));

					clientNotify.removeHardware(removed_hw);

					remove_list.add(removed_hw);
				}
			}

			if (!remove_list.isEmpty()) {
				currentDebugHardware.removeAll(remove_list);
			}
		}
	}


	/**
	 * Gets the install directory with forward slashes and a trailing slash.
	 * 
	 * @return the install directory, or null if it is not known
	 */
	private String getDS5InstallDirectory() {
		IPath sTmpInstallPath = DSPreferences.getInstallLocation();

		String sInstallPathName = null;

		if (sTmpInstallPath != null) {
			// get the absolute path
			sInstallPathName = sTmpInstallPath.toFile().getAbsolutePath();

			// Example: "C:\DS" becomes "C:/DS/".
			if (sInstallPathName.contains("\\")) {
				sInstallPathName = sInstallPathName.replace('\\', '/');
			}

			if (!sInstallPathName.endsWith("/")) {
				sInstallPathName += "/";
			}
		}

		return sInstallPathName;
	}

	/**
	 * Splits a command on "--arg=" and replaces the "DS5://" placeholder with
	 * the install directory.
	 * @param command the command to parse
	 * @return array of arguments for command line script, or null if there are none.
	 */
	private String[] parseArguments(String command) {
		String DS5InstallDir = getDS5InstallDirectory();
		String args[] = command.split("--arg=");
		List<String> parsed_args = new ArrayList<String>();

		for (String arg : args) {
			// Only empty pieces are dropped. A piece of spaces alone survives and becomes "" after
			// trim.
			if (!arg.isEmpty()) {
				parsed_args.add(((DS5InstallDir != null) ? arg.replaceAll(DS5_INSTALL_DIR, DS5InstallDir) : arg).trim());
			}
		}

		return (parsed_args.size() > 0) ? parsed_args.toArray(new String[parsed_args.size()]) : null;
	}

	/**
	 * Reads script arguments parsing them into command line strings.
	 * 
	 * "--app=" string is used as commands separator.
	 * 
	 * @param browse_script the script whose arguments are parsed
	 * @return the commands, or null if there are none.
	 */
	private String[] parseCommands(IScript browse_script) {
		// Line breaks are removed before splitting. Example: "--app=--arg=a\n--app=--arg=b" gives
		// "--arg=a" and "--arg=b".
		String command_list[] = browse_script.getArguments().replaceAll("\r|\n", "").split("--app=");
		List<String> parsed_commands = new ArrayList<String>();

		for (String command : command_list) {
			if (!command.isEmpty()) {
				parsed_commands.add(command.trim());
			}
		}

		return (parsed_commands.size() > 0) ? parsed_commands.toArray(new String[parsed_commands.size()]) : null;
	}



	/**
	 * Runs the browse script for each command, repeating every browse timeout
	 * while browsing continuously.
	 */
	private void doPerformScriptedBrowse(final IScript browse_script) {
		final File script = new File(browse_script.getAbsolutePath());

		// The file's existence is checked once, when the task is scheduled. A missing file reports
		// Failed with no Started or Stopped.
		if (script.exists()) {
			if (executor.isShutdown()) {
				executor = new ScheduledThreadPoolExecutor(1);
			}
			// Schedule scripts execution repeating at fixed rate
			executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// In single-shot mode the first run shuts the executor down, which cancels
					// repeats but lets this run finish.
					if (!continuousBrowse) {
						// Shutdown executor => Cancel all further scheduled executions
						executor.shutdown();
					}

					// Arguments are read again on every run, so changes take effect on the next
					// cycle.
					String command_list[] = parseCommands(browse_script);
					eventHandler.event(BrowseEvent.Started, null);
					if (command_list != null) {
						for (String command: command_list) {
							// Create new script user object to perform this scripted operation.
							ScriptUser getDetails = new ScriptUser(script, parseArguments(command));
							try {
								getDetails.run();

								eventHandler.event(BrowseEvent.Found, getDetails.waitUntilCompletes());
							} catch (LauncherScriptException e) {
								eventHandler.event(BrowseEvent.Failed, (e.getMessage().startsWith("Error: ")) ? e.getMessage() : M_COULD_NOT_RUN_BROWSE_APP);
								// The remaining commands are skipped, but Stopped is still sent
								// below.
								break;
							}
							catch (Throwable e) {
								eventHandler.event(BrowseEvent.Failed, M_COULD_NOT_RUN_BROWSE_APP);
								break;
							}
						}
					}
					eventHandler.event(BrowseEvent.Stopped, null);
				}
			}, 0L,(long)browseTimeout, TimeUnit.SECONDS);
		}
		else {
			eventHandler.event(BrowseEvent.Failed, M_INVALID_BROWSE_SCRIPT);
		}
	}
}
