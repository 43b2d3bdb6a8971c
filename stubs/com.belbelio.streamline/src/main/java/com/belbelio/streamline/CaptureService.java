/* Stand-in for the capture tool's start/stop services (not served): logs each call the debugger makes. */
package com.belbelio.streamline;

import java.util.Map;

import org.eclipse.core.runtime.ILog;

/**
 * One instance per service component ("startcapture", "stopcapture"); running it logs the
 * component's name.
 */
public class CaptureService implements Runnable
{
    private String mName;

    protected void activate(Map<String, Object> properties)
    {
        mName = (String) properties.get("component.name");
    }

    @Override
    public void run()
    {
        ILog.of(CaptureService.class).info("Capture service run: " + mName);
    }
}
