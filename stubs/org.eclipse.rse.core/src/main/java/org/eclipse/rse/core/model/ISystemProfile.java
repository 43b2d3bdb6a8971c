/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a profile holding connections. */
package org.eclipse.rse.core.model;

public interface ISystemProfile
{
    String getName();
}
