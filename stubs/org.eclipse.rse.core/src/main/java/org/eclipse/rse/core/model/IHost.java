/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a host. */
package org.eclipse.rse.core.model;

public interface IHost
{
    String getAliasName();

    String getHostName();

    String getDescription();
}
