/*
 * Performs file operations on a remote target over an RSE SSH connection: creating directories,
 * uploading one or several local files, deleting a file, making a file executable and resolving
 * remote paths. The constructor binds one file-service subsystem, and each operation obtains its
 * handles through getHandleOf, which resolves relative paths against the remote user home and
 * marks the handle stale. createRemoteDir, uploadFile and unlink report the two security exception
 * types as permission denied and any other SystemMessageException by its level-one text.
 * uploadFiles splits one progress monitor across the files in proportion to their byte sizes.
 */
package com.belbelio.debugger.control.target;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.clientserver.messages.SystemRemoteSecurityException;
import org.eclipse.rse.services.files.IHostFile;
import org.eclipse.rse.services.files.RemoteFileSecurityException;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.IFileServiceSubSystem;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;

class RSEFileOps {
	
	/**
	 * Forwards every monitor call unchanged except subTask, which prefixes the text with the file
	 * name so the shared progress display shows which upload is reporting; for example,
	 * subTask("42%") with name "a.out" becomes "Sending a.out: 42%".
	 */
	static class FileUploadProgressDecorator implements IProgressMonitor {
				
		private IProgressMonitor mInner;
		private String mName;
		
		FileUploadProgressDecorator(IProgressMonitor inner, String name) {
			this.mInner = inner;
			this.mName = name;
		}
		
		@Override
		public void beginTask(String name, int totalWork) {
			mInner.beginTask(name, totalWork);
		}

		@Override
		public void done() {
			mInner.done();
		}

		@Override
		public void internalWorked(double work) {
			mInner.internalWorked(work);
		}

		@Override
		public boolean isCanceled() {
			return mInner.isCanceled();
		}

		@Override
		public void setCanceled(boolean value) {
			mInner.setCanceled(value);
		}

		@Override
		public void setTaskName(String name) {
			mInner.setTaskName(name);
		}

		@Override
		public void subTask(String name) {
			mInner.subTask("Sending " + mName + ": " + name);
		}

		@Override
		public void worked(int work) {
			mInner.worked(work);
		}
	}
	
	// rse api works only on sub system level, whose id is constructed
	// from connection profile name + connection id + ":ssh.files"
	private IFileServiceSubSystem ss;
	/**
	 * Progress sink for the short lookup, create and delete calls, whose progress is not reported
	 * to any caller.
	 */
	private IProgressMonitor npm = new NullProgressMonitor();
	/**
	 * Connection used to run shell commands on the target; only makeExecutable uses it.
	 */
	private RSEConnection mConn;
		
	/**
	 * Builds the subsystem id from the default private profile, so profile "P" and id "c1" give
	 * "P.c1:ssh.files". A missing subsystem and one that is not a file-service subsystem both fail
	 * with RSE_UNKNOWN_CONNECTION carrying that id, so a constructed instance always holds a
	 * file-service subsystem in ss.
	 */
	RSEFileOps(RSEConnection conn, String id) throws TargetControllerException {
		mConn = conn;
		String profileID = 
			RSECorePlugin	.getTheSystemProfileManager()
							.getDefaultPrivateSystemProfile()
							.getName();
		String subSystemID =
			profileID + "." + id + ":ssh.files"; 
		ISubSystem subSys =
			RSECorePlugin.getTheSystemRegistry().getSubSystem(subSystemID);
		
		if (subSys == null)
			throw new TargetControllerException(RSEFileOps_LS.RSE_UNKNOWN_CONNECTION, subSystemID);
					
		if (!(subSys instanceof IFileServiceSubSystem))
			throw new TargetControllerException(RSEFileOps_LS.RSE_UNKNOWN_CONNECTION, subSystemID);
		
		ss = (IFileServiceSubSystem) subSys;
	}
	
	// handles are marked as stale prior to every use so that cached state is not reused.
	
	private IRemoteFile getHandleOf(String path) throws SystemMessageException {
		IRemoteFile f;
		// A path without a leading slash is taken as relative to the remote user home. For
		// example, "bin/app" with home "/home/u" and separator "/" becomes "/home/u/bin/app".
		if (!path.startsWith("/")) {
			IHostFile home = ss.getFileService().getUserHome();
			String homePath = home.getAbsolutePath() + ss.getSeparator() + path;
			f = ss.getRemoteFileObject(homePath, npm);
		}
		else {
			f = ss.getRemoteFileObject(path, npm);
		}
		
		f.markStale(true);
		return f;
	}
	
	/**
	 * Resolves dir with the same relative-path rule, then asks the subsystem for the child name
	 * inside it; the parent handle and the child handle are both marked stale.
	 */
	private IRemoteFile getHandleOf(String dir, String name) throws SystemMessageException {
		IRemoteFile f = ss.getRemoteFileObject(getHandleOf(dir), name, npm);
		f.markStale(true);
		return f;
	}
	
	/**
	 * Creates dir together with any missing parents. An existing directory is left as it is, while
	 * an existing non-directory fails with EXISTING_NONDIR.
	 */
	private void createRemoteDirImpl(String dir)
		throws SystemMessageException, TargetControllerException {
		IRemoteFile handle = getHandleOf(dir);
		if (!handle.exists())
			ss.createFolders(handle, npm);
		else if (!handle.isDirectory())
			throw new TargetControllerException(RSEFileOps_LS.CREATE_DIR_FAILED,
												dir, RSEFileOps_LS.EXISTING_NONDIR);
	}

	void createRemoteDir(String dir) throws TargetControllerException {
		try {
			createRemoteDirImpl(dir);
		}
		catch (RemoteFileSecurityException ex) {
			throw new TargetControllerException(RSEFileOps_LS.CREATE_DIR_FAILED,
												dir, RSEFileOps_LS.PERMISSION_DENIED);
		}
		catch (SystemRemoteSecurityException ex) {
			throw new TargetControllerException(RSEFileOps_LS.CREATE_DIR_FAILED,
												dir, RSEFileOps_LS.PERMISSION_DENIED);
		}
		catch (SystemMessageException ex) {
			throw new TargetControllerException(RSEFileOps_LS.CREATE_DIR_FAILED,
												dir, ex.getSystemMessage().getLevelOneText());
		}
	}
	
	/**
	 * The remote file takes the local file's name inside remoteDir; for example, "/tmp/build/app"
	 * uploaded into "/opt" goes to "/opt/app".
	 */
	private void uploadFileImpl(String localPath, String remoteDir, IProgressMonitor progressMonitor)
			throws SystemMessageException {
		ss.upload(	localPath, getHandleOf(remoteDir, nameOf(localPath)),
					"", progressMonitor);
	}
	
	void uploadFile(String localPath, String remoteDir, IProgressMonitor progressMonitor) throws TargetControllerException {
		try {
			uploadFileImpl(localPath, remoteDir, progressMonitor);
		}
		catch (RemoteFileSecurityException ex) {
			throw new TargetControllerException(RSEFileOps_LS.UPLOAD_FILE_FAILED,
					localPath, remoteDir, RSEFileOps_LS.PERMISSION_DENIED);
		}
		catch (SystemRemoteSecurityException ex) {
			throw new TargetControllerException(RSEFileOps_LS.UPLOAD_FILE_FAILED,
					localPath, remoteDir, RSEFileOps_LS.PERMISSION_DENIED);
		}
		catch (SystemMessageException ex) {
			throw new TargetControllerException(RSEFileOps_LS.UPLOAD_FILE_FAILED,
												localPath, remoteDir, ex.getSystemMessage().getLevelOneText());
		}
	}
	
	/**
	 * Sizes are read once before any upload, and each file's child monitor gets its byte count as
	 * work. For example, files of 300 and 100 bytes get 300 and 100 of 400 units.
	 */
	void uploadFiles(List<String> localPaths, String remoteDir, IProgressMonitor progressMonitor)
			throws TargetControllerException {
		long[] sizes = sizesOf(localPaths);
		long totalSize = sum(sizes);
		
		// progress monitor needs a positive amount of total work,
		// so use 1 when all files are empty.
		if (totalSize == 0)
			totalSize = 1;
						
		SubMonitor mon = SubMonitor.convert(progressMonitor, (int) totalSize);
		// A failure on any file propagates at once, so the files after it in the list are not
		// uploaded.
		for (int i = 0; i < localPaths.size(); i ++)
			uploadFile(localPaths.get(i), remoteDir, new FileUploadProgressDecorator(mon.newChild((int)sizes[i]), localPaths.get(i)));
	}
	
	/**
	 * Deletes path only when it is a regular file. A missing path returns without error, so a
	 * second call after a deletion does not fail, while an existing non-file fails with
	 * IS_NOT_A_FILE.
	 */
	public void unlink(String path) throws TargetControllerException {
		try {
			IRemoteFile remoteFile = getHandleOf(path);
			if (remoteFile.exists()) {
				if (remoteFile.isFile()) {
					ss.delete(remoteFile, npm);
				} else {
					throw new TargetControllerException(RSEFileOps_LS.UNLINK_FILE_FAILED, path, RSEFileOps_LS.IS_NOT_A_FILE);
				}
			}
		} catch (RemoteFileSecurityException e) {
			throw new TargetControllerException(RSEFileOps_LS.UNLINK_FILE_FAILED, path, RSEFileOps_LS.PERMISSION_DENIED);
		} catch (SystemRemoteSecurityException ex) {
			throw new TargetControllerException(RSEFileOps_LS.UNLINK_FILE_FAILED, path, RSEFileOps_LS.PERMISSION_DENIED);
		} catch (SystemMessageException ex) {
			throw new TargetControllerException(RSEFileOps_LS.UNLINK_FILE_FAILED, path, ex.getSystemMessage().getLevelOneText());
		}
	}
	
	/**
	 * Requires path to exist as a file, then runs chmod a+x on its absolute path through the
	 * connection, passing 3000 to executeCommandQuiet. Each embedded single quote is written as
	 * '\'' (close quote, escaped quote, reopen), so it's becomes 'it'\''s'.
	 */
	public void makeExecutable(String path) throws TargetControllerException {
		try {
			IRemoteFile remoteFile = getHandleOf(path);
			
			if (!remoteFile.exists()) {
				throw new TargetControllerException(RSEFileOps_LS.MAKE_EXEC_FAILED, path, RSEFileOps_LS.DOES_NOT_EXIST);
			} else if (!remoteFile.isFile()) {
				throw new TargetControllerException(RSEFileOps_LS.MAKE_EXEC_FAILED, path, RSEFileOps_LS.DOES_NOT_EXIST);
			}
			// single-quote the path so the remote shell does not interpret it
			mConn.executeCommandQuiet("chmod a+x '" + remoteFile.getAbsolutePath().replace("'", "'\\''") + "'", 3000);
		} catch (SystemMessageException ex) {
			throw new TargetControllerException(RSEFileOps_LS.MAKE_EXEC_FAILED, path, ex.getSystemMessage().getLevelOneText());
		}
	}

	/**
	 * Returns the absolute remote path of remoteName inside remoteDir by building a handle;
	 * localName appears only in error messages. On a security failure it tries to name the host in
	 * the message and keeps the plain permission-denied text if that lookup throws.
	 */
	public String getRemotePath(String remoteDir, String remoteName, String localName)
			throws TargetControllerException {
		try {
			IRemoteFile remoteProgramHandle = getHandleOf(remoteDir, remoteName);
			return remoteProgramHandle.getAbsolutePath();
		} catch (RemoteFileSecurityException e) {
			String msgTxt = RSEFileOps_LS.PERMISSION_DENIED;
			try {
				IHost host = ss.getHost();
				msgTxt = NLS.bind(RSEFileOps_LS.FILE_CANNOT_BE_SAVED, remoteName, host.getHostName());
			} catch (Throwable e1) {
			}
			throw new TargetControllerException(RSEFileOps_LS.UPLOAD_FILE_FAILED, localName, remoteDir, msgTxt);
		}
		catch (SystemRemoteSecurityException ex) {
			String msgTxt = RSEFileOps_LS.PERMISSION_DENIED;
			try {
				IHost host = ss.getHost();
				msgTxt = NLS.bind(RSEFileOps_LS.FILE_CANNOT_BE_SAVED, remoteName, host.getHostName());
			} catch (Throwable e1) {
			}
			throw new TargetControllerException(RSEFileOps_LS.UPLOAD_FILE_FAILED, localName, remoteDir, msgTxt);
		} catch (SystemMessageException ex) {
			throw new TargetControllerException(RSEFileOps_LS.REMOTE_ACCESS_FAILED, remoteDir, remoteName, ex.getSystemMessage().getLevelOneText());
		}
	}

	/**
	 * Last element of the local path, so "/work/out/app" gives "app".
	 */
	private static String nameOf(String localPath) {
		return new File(localPath).getName();
	}
	
	/**
	 * File.length returns 0 for a missing local file, so such a file adds no progress work.
	 */
	private static long sizeOf(String localPath) {
        return new File(localPath).length();
	}

	private static long[] sizesOf(List<String> localPaths) {
		long[] result = new long[localPaths.size()];

		for (int i = 0; i < localPaths.size(); i ++)
			result[i] = sizeOf(localPaths.get(i));
		
		return result;
	}

	private static long sum(long[] values) {
		long result = 0;
		
		for (int i = 0; i < values.length; i ++)
			result += values[i];
		
		return result;
	}
}
