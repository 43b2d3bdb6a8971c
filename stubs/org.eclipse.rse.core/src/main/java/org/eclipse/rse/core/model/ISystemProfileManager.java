/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the profiles. */
package org.eclipse.rse.core.model;

public interface ISystemProfileManager
{
    ISystemProfile getDefaultPrivateSystemProfile();
}
