/*
 * Starts every trace capture of the connection when the target is about to run, counting the
 * captures it starts, and stops captures on request. Stopping and size queries are synchronized,
 * and reading a capture's size first stops it if it is still running.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.events.AboutToRunEvent;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.events.IAboutToRunEventListener;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;

import java.util.Collection;

/**
 * This class starts the trace captures when the target is about to run and
 * stops them on request.
 */
public class TraceController implements IAboutToRunEventListener
{
	/**
	 * Counts successful starts over this controller's life; it is never decremented when a capture
	 * stops.
	 */
	private int mCount = 0;
	private ConnectionController mController;

	public TraceController(ConnectionController controller)
	{
		mController = controller;
	}

	@Override
	public IDebuggerEventListener.Priority getPriority()
	{
		return IDebuggerEventListener.Priority.ENGINE_CRITICAL;
	}

	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event)
	{
		// do nothing
	}

	@Override
	public void observeEvent(ConnectionController controller, AboutToRunEvent event)
	{
		// Captures that are null or already active are skipped by startTrace, so repeated run
		// events do not restart or double-count them.
		for (ITraceCapture capture : controller.getAllTraceCaptures())
			startTrace(capture);
	}

	public void startTrace(ITraceCapture traceCapture)
	{
		if (traceCapture != null && !traceCapture.isActive())
		{
			try
			{
				// A DTSLException from start is swallowed, and mCount is left unchanged because
				// the increment comes after the start call.
				traceCapture.start();
				mCount++;
			}
			catch (DTSLException e) {}
		}
	}

	/**
	 * Stops the trace capture immediately on the machine
	 */
	public synchronized void stopTrace(ITraceCapture traceCapture) throws DTSLException
	{
		if (traceCapture != null && traceCapture.isActive())
			traceCapture.stop();
	}

	public synchronized void stopTraces(Collection<ITraceCapture> traceCaptureDevices) throws DTSLException
	{
		for (ITraceCapture traceCapture : traceCaptureDevices)
			stopTrace(traceCapture);
	}

	/**
	 * Stops an active capture before reading its size; returns 0 for a null capture or when
	 * stopping or reading throws DTSLException.
	 */
	public synchronized long getCaptureSize(ITraceCapture traceCapture)
	{
		try
		{
			if (traceCapture != null)
			{
				if (traceCapture.isActive())
					traceCapture.stop();

				return traceCapture.getCaptureSize();
			}
		}
		catch (DTSLException ignored)
		{

		}

		return 0;
	}

	public int getCount()
	{
		return mCount;
	}
}
