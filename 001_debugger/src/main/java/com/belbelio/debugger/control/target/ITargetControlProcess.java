package com.belbelio.debugger.control.target;

/**
 * A process started during target setup. start() launches it and getProcessState() reports which
 * of the states below it is in.
 */
interface ITargetControlProcess {
	public enum State {
		/** The process is about to be launched.
		 */
		STARTING,
		/** The process has started smoothly.
		 */
		STARTED,
		/** The process has failed.
		 */
		FAILED,
		/** The process has stopped either forcefully or gracefully.
		 */
		STOPPED
	}

	void start();
	State getProcessState();
	String failureReason();
	Exception failureException();
	String getFullDetails();
}
