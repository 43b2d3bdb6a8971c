/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a file of the host. */
package org.eclipse.rse.services.files;

public interface IHostFile
{
    String getAbsolutePath();
}
