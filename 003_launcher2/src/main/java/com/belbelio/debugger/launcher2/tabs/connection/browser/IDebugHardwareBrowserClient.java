package com.belbelio.debugger.launcher2.tabs.connection.browser;

/**
 * Defines the interface for being a client of an IDebugHardwareBrowser. It provides
 * methods to identify new debugger hardware becoming available for use and if
 * previously known debugger hardware has become unavailable.
 * 
 */
public interface IDebugHardwareBrowserClient {

	/**
	 * Notifies a client of a new debug hardware candidate for use.
	 * 
	 * @param debugHardware
	 *            a new debug hardware candidate for selection and use
	 */
	public void foundNewDebugHardware(BrowseResult debugHardware);

	/**
	 * Notifies a client that the specified debug hardware is no longer
	 * available for use.
	 * 
	 * @param debugHardware
	 *            the debug hardware that is no longer available for use
	 */
	public void removeDebugHardware(BrowseResult debugHardware);

	/**
	 * Notification to a client that a debug hardware search has started
	 */
	public void debugHardwareSearchStarted();

	/**
	 * Notification to a client that a debug hardware search has stopped
	 */
	public void debugHardwareSearchStopped();
	
	/**
	 * Notification to a client that a debug hardware search has failed
	 */
	public void debugHardwareSearchFailed(String reason);
}
