/* Stand-in for the debugger engine's listener for target messages (not served): also finds the capture of a trace source. */
package com.belbelio.debug.core.interfaces.target.connection;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;

public interface ITargetMessageListener
{
    void observeMessage(String message);

    ITraceCapture getTraceCaptureForSource(IARMCoreTraceSource source);
}
