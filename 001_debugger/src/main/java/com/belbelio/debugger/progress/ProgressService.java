/*
 * Registers itself with the connection manager as a global listener on construction. Each new
 * progress job event goes to MultipleProgressDialog.showProgress.
 */
package com.belbelio.debugger.progress;

import com.belbelio.debug.core.interfaces.progress.NewProgressJobEvent;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.INewProgressJobEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;

/**
 * Service that shows progress information for new jobs.
 */
public class ProgressService implements INewProgressJobEventListener
{
	public ProgressService(ConnectionManager connectionManager)
	{
		connectionManager.addGlobalDebuggerEventListener(this);
	}

	public void observeEvent(ConnectionController connection, NewProgressJobEvent event)
	{
		MultipleProgressDialog.showProgress(event.getProgressJob());
	}

	public IDebuggerEventListener.Priority getPriority()
	{
		return IDebuggerEventListener.Priority.NORMAL;
	}

	/**
	 * Update events need no action here.
	 */
	public void observeEvent(ConnectionController connection, UpdateEvent updateEvent)
	{
	}
}
