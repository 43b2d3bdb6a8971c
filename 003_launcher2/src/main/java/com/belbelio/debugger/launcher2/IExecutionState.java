package com.belbelio.debugger.launcher2;

import com.belbelio.debugger.launcher2.tabs.files.DebugOperation;

/**
 * DebugOperation here comes from tabs.files, not from databasewrapper as in the listener
 * interfaces.
 */
public interface IExecutionState {
	public static enum LaunchType {
		MODEL,
		RVC,
		GDB
	}

	/**
	 * This is the DebugOperation which was selected by the user.
	 * @return
	 */
	DebugOperation			getExecutionType();

	/**
	 * This is the type which results from translating the DebugOperation selected by
	 * the user.
	 * @return
	 */
	LaunchType				getLaunchType();

	/**
	 * Gets the execution parameters.
	 */
	String					getExecutionParameters();

}
