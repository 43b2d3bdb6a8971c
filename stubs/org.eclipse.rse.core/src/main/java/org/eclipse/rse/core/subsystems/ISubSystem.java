/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a service of a host. */
package org.eclipse.rse.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;

public interface ISubSystem
{
    IHost getHost();

    String getHostAliasName();

    /**
     * "profile.connection:subsystem".
     */
    String getAbsoluteName();

    void connect(IProgressMonitor monitor, boolean forcePrompt) throws Exception;

    boolean isConnected();
}
