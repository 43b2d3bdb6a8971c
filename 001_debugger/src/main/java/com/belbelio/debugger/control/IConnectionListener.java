/*
 * Callback for connection controllers being created, disposed or modified; a change of current
 * connection passes both the old and the new controller.
 */
package com.belbelio.debugger.control;

public interface IConnectionListener {
	public void connectionCreated(ConnectionController controller);
	public void connectionDisposed(ConnectionController controller);
	public void currentConnectionChanged(ConnectionController oldController, ConnectionController newController);
	public void connectionModified(ConnectionController newController);
}
