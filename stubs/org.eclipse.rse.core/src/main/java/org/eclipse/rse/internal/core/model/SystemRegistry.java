/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the registry, holding the one
 * host "localhost" with its terminal and file subsystems. */
package org.eclipse.rse.internal.core.model;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem;
import org.eclipse.rse.subsystems.terminals.core.TerminalServiceSubSystem;

public class SystemRegistry implements ISystemRegistry
{
    public static final String PROFILE = "Local";

    private static final String HOST = "localhost";

    private final IHost mHost = new IHost()
    {
        @Override
        public String getAliasName()
        {
            return HOST;
        }

        @Override
        public String getHostName()
        {
            return HOST;
        }

        @Override
        public String getDescription()
        {
            return "This machine";
        }
    };

    /**
     * These two subsystems are fixed. Unlike RSE's registry, nothing here adds hosts or
     * subsystems, and nothing is read from saved profiles.
     */
    private final ISubSystem[] mSubSystems = {
        new TerminalServiceSubSystem(mHost, PROFILE + "." + HOST + ":ssh.terminals"),
        new FileServiceSubSystem(mHost, PROFILE + "." + HOST + ":ssh.files") };

    @Override
    public IHost[] getHosts()
    {
        return new IHost[] { mHost };
    }

    @Override
    public ISubSystem[] getSubSystems(IHost host)
    {
        return host == mHost ? mSubSystems.clone() : new ISubSystem[0];
    }

    @Override
    public ISubSystem getSubSystem(String absoluteName)
    {
        for (ISubSystem subSystem : mSubSystems)
        {
            if (subSystem.getAbsoluteName().equals(absoluteName))
            {
                return subSystem;
            }
        }
        return null;
    }
}
