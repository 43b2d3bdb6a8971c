/*
 * Reads the current trace capture and trigger settings from the connected target into a new
 * TraceSettings. execute returns null when there is no connection or no trace capture; otherwise
 * the capture sizes come from the capture and the trigger address from the core trace source.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.trace.AbstractTraceCommand;

final class GetTriggerSettings extends AbstractDebugCommand<TraceSettings>
{
	private final ConnectionController mController;
	private UXContext mUXContext;

	public GetTriggerSettings(UXContext uxContext)
	{
		super(true, true, true);
		
		mUXContext = uxContext;
		mController = uxContext.getController();
	}
	
	@Override
	protected TraceSettings execute() throws DebugException, NoConnection
	{
		// No connection is reported as a null result rather than an exception.
		if (!mController.isConnected())
			return null;

		// Try to obtain an ITraceCapture object
		ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(mUXContext);
		if(null == traceCapture)
			return null;
		
		TraceSettings traceTriggerSettings = new TraceSettings();
		traceTriggerSettings.mMaxCaptureSize = traceCapture.getMaxCaptureSize();
		traceTriggerSettings.mPostTriggerCaptureSize = traceCapture.getPostTriggerCaptureSize();
		
		IARMCoreTraceSource armCoreTraceSource = AbstractTraceCommand.getTraceSource(mUXContext);
		if(null != armCoreTraceSource)
		{
			// A missing trace source and a DTSLException from reading the address both leave
			// address 0 with mTriggerSet false, so callers should test the flag rather than the
			// address.
			try
			{
				traceTriggerSettings.mTriggerAddress = armCoreTraceSource.getTriggerAddress();
				traceTriggerSettings.mTriggerSet = true;
			}
			catch(DTSLException e)
			{
				traceTriggerSettings.mTriggerAddress = 0L;
				traceTriggerSettings.mTriggerSet = false;
			}
		}
		else
		{
			traceTriggerSettings.mTriggerAddress = 0L;
			traceTriggerSettings.mTriggerSet = false;
		}
		
		return traceTriggerSettings;
	}

}
