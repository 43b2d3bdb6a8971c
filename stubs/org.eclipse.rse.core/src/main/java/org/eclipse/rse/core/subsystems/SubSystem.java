/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the part shared by subsystems. */
package org.eclipse.rse.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;

public abstract class SubSystem implements ISubSystem
{
    private final IHost mHost;
    private final String mAbsoluteName;
    private volatile boolean mConnected;

    protected SubSystem(IHost host, String absoluteName)
    {
        mHost = host;
        mAbsoluteName = absoluteName;
    }

    @Override
    public IHost getHost()
    {
        return mHost;
    }

    @Override
    public String getHostAliasName()
    {
        return mHost.getAliasName();
    }

    @Override
    public String getAbsoluteName()
    {
        return mAbsoluteName;
    }

    /**
     * This machine needs no login: connecting always succeeds.
     */
    @Override
    public void connect(IProgressMonitor monitor, boolean forcePrompt)
    {
        // forcePrompt and cancellation of the monitor are ignored.
        mConnected = true;
        monitor.done();
    }

    @Override
    public boolean isConnected()
    {
        return mConnected;
    }
}
