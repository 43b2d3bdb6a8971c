package com.belbelio.debugger.launcher2.tabs.connection.browser;

import java.util.HashSet;

/**
 * Performs the forwarding of notifications of new or removed debug hardware from the IDebugHardwareBrowser
 * to any clients (IDebugHardwareBrowserClient) attached to the receiver.
 *
 */
public class DebugHardwareBrowserNotify {
	/**
	 * A set, so adding the same client twice has no effect, and the order in which clients are
	 * notified is not defined.
	 */
	private HashSet<IDebugHardwareBrowserClient> clients = new HashSet<IDebugHardwareBrowserClient>();

	/**
	 * Adds a client to the set of clients to be updated 
	 * @param client the client to notify
	 */
	public synchronized void addClient(IDebugHardwareBrowserClient client) {
		clients.add(client);
	}
	
	/**
	 * Every notification calls clients while holding this object's lock, so addClient from another
	 * thread waits until the callbacks return.
	 */
	public synchronized void newHardware(BrowseResult browseResult) {
		for (IDebugHardwareBrowserClient client : clients)
		{
			client.foundNewDebugHardware(browseResult);
		}	
	}
	
	public synchronized void removeHardware(BrowseResult browseResult) {
		for (IDebugHardwareBrowserClient client : clients)
		{
			client.removeDebugHardware(browseResult);
		}		
	}
	
	public synchronized void newSession() {
		for (IDebugHardwareBrowserClient client : clients)
		{
			client.debugHardwareSearchStarted();
		}		
	}
	
	public synchronized void stoppedSession() {
		for (IDebugHardwareBrowserClient client : clients)
		{
			client.debugHardwareSearchStopped();
		}			
	}
	
	public synchronized void failedSession(String reason) {
		for (IDebugHardwareBrowserClient client : clients)
		{
			client.debugHardwareSearchFailed(reason);
		}		
	}
}
