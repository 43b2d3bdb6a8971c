/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the file subsystem of a host. */
package org.eclipse.rse.subsystems.files.core.servicesubsystem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;

public interface IFileServiceSubSystem extends ISubSystem
{
    IFileService getFileService();

    String getSeparator();

    IRemoteFile getRemoteFileObject(String path, IProgressMonitor monitor) throws SystemMessageException;

    IRemoteFile getRemoteFileObject(IRemoteFile parent, String name, IProgressMonitor monitor) throws SystemMessageException;

    IRemoteFile createFolders(IRemoteFile folder, IProgressMonitor monitor) throws SystemMessageException;

    boolean delete(IRemoteFile file, IProgressMonitor monitor) throws SystemMessageException;

    /**
     * Copies a file of this machine to the host.
     */
    void upload(String source, IRemoteFile destination, String encoding, IProgressMonitor monitor) throws SystemMessageException;
}
