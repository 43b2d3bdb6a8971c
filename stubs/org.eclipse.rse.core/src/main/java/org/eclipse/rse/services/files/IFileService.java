/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the host's file service. */
package org.eclipse.rse.services.files;

public interface IFileService
{
    IHostFile getUserHome();
}
