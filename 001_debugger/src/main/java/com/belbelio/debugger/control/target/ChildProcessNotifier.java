/*
 * Holds a shared flag that lets one thread mark a child process as started or finished while
 * another thread blocks until it finishes.
 */
package com.belbelio.debugger.control.target;

public class ChildProcessNotifier
{
	/**
	 * This starts as true, so waitUntilFinished returns at once unless setStarted was called
	 * first.
	 */
	private boolean finished = true;
	private boolean waiting = false;
	
	public synchronized void setStarted()
	{
		this.finished = false;
		this.notifyAll();
	}
	
	public synchronized void setFinished()
	{
		this.finished = true;
		this.notifyAll();
	}
	
	public synchronized boolean isWaiting()
	{
		return this.waiting;
	}
	
	public synchronized void waitUntilFinished()
	{
		this.waiting = true;
		
		try
		{
			while ((! this.finished) ) 
			{
				wait(10);
			}
		}
		catch(InterruptedException ex)
		{
			
		}
	}
}
