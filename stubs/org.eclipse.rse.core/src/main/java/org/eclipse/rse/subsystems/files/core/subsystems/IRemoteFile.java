/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a file of the host as a subsystem
 * sees it. */
package org.eclipse.rse.subsystems.files.core.subsystems;

public interface IRemoteFile
{
    boolean exists();

    boolean isFile();

    boolean isDirectory();

    String getAbsolutePath();

    /**
     * Drops what is known of the file so that it is read again.
     */
    void markStale(boolean isStale);
}
