package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.text.FormattedException;

/**
 * Reads the captured trace size. Running it stops an active capture.
 */
final class GetTraceBufferSize extends AbstractDebugCommand<Long>
{
	private final ITraceCapture mTraceCapture;

	/**
	 * Constructor
	 * 
	 * @param traceCapture
	 *            ITraceCapture object to be used within the command
	 */
	GetTraceBufferSize(ITraceCapture traceCapture)
	{
		super(false, false, false);
		mTraceCapture = traceCapture;
	}

	@Override
	protected Long execute() throws FormattedException, NoConnection
	{
		/* If ITraceCapture object is not present return 0 size, otherwise
		 * stop an active capture and get the trace buffer size */
		if(null != mTraceCapture)
		{
			// The capture is stopped first, so the size is read from a stopped capture. With no
			// capture object, 0 is returned.
			if(mTraceCapture.isActive())
				mTraceCapture.stop();
			
			long captureSize = mTraceCapture.getCaptureSize();
			return captureSize;
		}
		else
			return 0L;
	}

}
