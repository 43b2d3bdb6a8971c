/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the hosts and their subsystems. */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.subsystems.ISubSystem;

public interface ISystemRegistry
{
    IHost[] getHosts();

    ISubSystem[] getSubSystems(IHost host);

    /**
     * The subsystem named "profile.connection:subsystem", or null.
     */
    ISubSystem getSubSystem(String absoluteName);
}
