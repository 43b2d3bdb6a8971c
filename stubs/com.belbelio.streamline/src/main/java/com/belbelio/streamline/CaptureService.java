/* Stand-in for the capture tool's start/stop services (not served): records each call the debugger makes. */
package com.belbelio.streamline;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILog;

/**
 * One instance per service component ("startcapture", "stopcapture"); running it records the
 * component's name.
 */
public class CaptureService implements Runnable
{
    private static final List<String> sCalls = new CopyOnWriteArrayList<>();

    private String mName;

    protected void activate(Map<String, Object> properties)
    {
        mName = (String) properties.get("component.name");
    }

    @Override
    public void run()
    {
        sCalls.add(mName);
        ILog.of(CaptureService.class).info("Capture service run: " + mName);
    }

    /**
     * The names of the services run so far, oldest first.
     */
    public static List<String> getCalls()
    {
        return List.copyOf(sCalls);
    }
}
