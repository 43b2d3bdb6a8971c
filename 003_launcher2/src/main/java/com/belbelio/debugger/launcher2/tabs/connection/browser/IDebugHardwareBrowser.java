package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.rddi.IBrowseCallback;

/**
 * A browser for debug hardware that reports what it finds to its clients.
 *
 */
public interface IDebugHardwareBrowser extends IBrowseCallback {
		
	public void addClient(IDebugHardwareBrowserClient client);
	/**
	 * The panel calls this after addClient, with 5 and true.
	 */
	public void startBrowsing(final int seconds, final boolean continuous);
	public void stopBrowsing();
	public void closeBrowser();
	
	
}
