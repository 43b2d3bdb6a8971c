/* Stand-in for Eclipse RSE (not served), whose one host is this machine: its files, which are this machine's
 * own. */
package org.eclipse.rse.subsystems.files.core.servicesubsystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.services.files.RemoteFileSecurityException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;

public class FileServiceSubSystem extends SubSystem implements IFileServiceSubSystem
{
    public FileServiceSubSystem(IHost host, String absoluteName)
    {
        super(host, absoluteName);
    }

    @Override
    public IFileService getFileService()
    {
        return () -> new LocalFile(new File(System.getProperty("user.home")));
    }

    @Override
    public String getSeparator()
    {
        return File.separator;
    }

    @Override
    public IRemoteFile getRemoteFileObject(String path, IProgressMonitor monitor)
    {
        return new LocalFile(new File(path));
    }

    @Override
    public IRemoteFile getRemoteFileObject(IRemoteFile parent, String name, IProgressMonitor monitor)
    {
        return new LocalFile(new File(parent.getAbsolutePath(), name));
    }

    @Override
    public IRemoteFile createFolders(IRemoteFile folder, IProgressMonitor monitor) throws SystemMessageException
    {
        try
        {
            Files.createDirectories(((LocalFile) folder).mFile.toPath());
            return folder;
        }
        catch (IOException e)
        {
            throw failure(e);
        }
    }

    @Override
    public boolean delete(IRemoteFile file, IProgressMonitor monitor) throws SystemMessageException
    {
        try
        {
            Files.delete(((LocalFile) file).mFile.toPath());
            return true;
        }
        catch (IOException e)
        {
            throw failure(e);
        }
    }

    /**
     * The encoding argument is never read and the bytes are copied unchanged, whereas RSE's upload
     * can convert a text file from that encoding to the host's.
     */
    @Override
    public void upload(String source, IRemoteFile destination, String encoding, IProgressMonitor monitor) throws SystemMessageException
    {
        File from = new File(source);
        long size = from.length();
        monitor.beginTask(source, (int) Math.min(size, Integer.MAX_VALUE));
        try (InputStream in = Files.newInputStream(from.toPath());
                OutputStream out = Files.newOutputStream(((LocalFile) destination).mFile.toPath()))
        {
            byte[] buffer = new byte[65536];
            long done = 0;
            int count;
            while ((count = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, count);
                done += count;
                monitor.worked(count);
                monitor.subTask(done * 100 / Math.max(size, 1) + "%");
            }
        }
        catch (IOException e)
        {
            throw failure(e);
        }
        finally
        {
            monitor.done();
        }
    }

    private static SystemMessageException failure(IOException e)
    {
        SystemMessage message = new SystemMessage(e.toString());
        return e instanceof AccessDeniedException ? new RemoteFileSecurityException(message) : new SystemMessageException(message);
    }

    private static class LocalFile implements IRemoteFile, IHostFile
    {
        private final File mFile;

        LocalFile(File file)
        {
            mFile = file.getAbsoluteFile();
        }

        @Override
        public boolean exists()
        {
            return mFile.exists();
        }

        @Override
        public boolean isFile()
        {
            return mFile.isFile();
        }

        @Override
        public boolean isDirectory()
        {
            return mFile.isDirectory();
        }

        @Override
        public String getAbsolutePath()
        {
            return mFile.getPath();
        }

        /**
         * Nothing is cached: every question goes to the file system.
         */
        @Override
        public void markStale(boolean isStale)
        {
        }
    }
}
