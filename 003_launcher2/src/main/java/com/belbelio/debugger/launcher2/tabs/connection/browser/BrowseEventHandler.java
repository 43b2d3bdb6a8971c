/*
 * Hands browse callbacks to one worker thread: event() queues each type/details pair from any
 * thread, and the thread created by start() takes them in arrival order and passes them to the
 * wrapped client.
 */
package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.rddi.IBrowseCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BrowseEventHandler implements Runnable, IBrowseCallback
{
	private static class BrowseEvent
	{
		public BrowseEvent(int type, String details)
		{
			eventType = type;
			eventDetails = details;
		}
		
		public int getType()
		{	
			return eventType;
		}
		
		public String getDetails()
		{
			return eventDetails;
		}
		
		private int eventType;
		private String eventDetails;
	}

	private BlockingQueue<BrowseEvent> m_Events = new LinkedBlockingQueue<BrowseEvent>();

	private boolean m_active = false;
	private IBrowseCallback m_Client;
	private Thread m_thread;

	BrowseEventHandler (IBrowseCallback browseClient)
	{
		m_Client = browseClient;
		m_thread = null;
	}
	
	public synchronized void start ()
	{
		m_active = true;
		m_thread = new Thread(this, "Browse Event Handler");
		m_thread.start();
	}
	
	public synchronized boolean isActive()
	{
		return m_active;
	}

	@Override
	public void run()
	{
		while (isActive())
		{
			BrowseEvent event;
			
			try
			{
				// Blocks until an event arrives; stop() interrupts this wait so the loop rechecks
				// isActive and ends.
				event = m_Events.take();
				
				m_Client.event(event.getType(), event.getDetails());
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	public void stop() throws InterruptedException
	{
		Thread t = getThread();
		if (t != null)
		{
			// The flag is cleared before the interrupt, so the woken loop exits and join returns;
			// stop() before start() does nothing.
			interrupt();
			t.join();
		}
	}

	private synchronized Thread getThread()
	{
		return m_thread;
	}

	private synchronized void interrupt()
	{
		m_active = false;
		m_thread.interrupt();
	}

	@Override
	public void event(int type, String details)
	{
		m_Events.add(new BrowseEvent (type, details));
	}
};
