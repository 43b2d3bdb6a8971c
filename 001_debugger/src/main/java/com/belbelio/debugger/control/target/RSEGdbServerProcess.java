package com.belbelio.debugger.control.target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Class to start and maintain GDB session on a remote system using <code>gdbserver</code>.
 */
public class RSEGdbServerProcess extends AbstractTargetControlProcess
{
    /** Port number used by <code>gdbserver</code> */
    private int mPort;
    /** Path to application image */
    private String mAppPath;
    /** Program arguments */
    private String mArgs;
    /** Working directory to be used when running <code>gdbserver</code> */
    private String mWorkingDir;
    /** Environment variables to be set when running <code>gdbserver</code> */
    private Map<String, String> mEnv;

    /** Remote directory to download files */
    private String mUploadDir;
    /** List of file system paths to download */
    private List<String> mOtherFilesLocalPaths;
    /** Program path to download */
    private String mProgramLocalPath;

    /** Progress monitor */
    private IProgressMonitor mMonitor;
    /** Standard in stream */
    private InputStream mIn;
    /** Standard out stream */
    private OutputStream mOut;
    /** Standard err stream */
    private OutputStream mErr;
    /** Remote connection */
    private RSEConnection mConn;
    /** Listener to created sub-processes */
    private ChildProcessNotifier mChildNotifier;

    /**
     * Creates a process that runs <code>gdbserver</code> over the given RSE connection
     *
     * @param resourceID       ID of RSE resource to use
     * @param monitor          a progress monitor
     * @param inStream         stdin stream to be passed to console
     * @param outStream        stdout stream to receive the gdbserver's console
     * @param errStream        stderr stream to receive stderr from commands
     * @param childNotifier    Listener to creation of child process
     */
    public RSEGdbServerProcess(String resourceID, IProgressMonitor monitor,
                               InputStream inStream, OutputStream outStream, OutputStream errStream,
                               ChildProcessNotifier childNotifier)
    {
        // Launch parameters
        mMonitor       = monitor;
        mIn            = inStream;
        mOut           = outStream;
        mErr           = errStream;
        mChildNotifier = childNotifier;
        mConn = new RSEConnection(resourceID, mIn, mOut, mErr);
    }

    /**
     * Set the parameters used to launch the application under <code>gdbserver</code>.
     */
    public void setAppParameters(int port, String appPath, String args, String workingDir, Map<String, String> env)
    {
        mPort       = port;
        mAppPath    = appPath;
        mArgs       = args;
        mWorkingDir = workingDir;
        mEnv        = env;
    }

    /**
     * Set the files to download to the remote system before launching.
     */
    public void setDownloadFiles(String destinationDirectory, String commandFile,
                                 List<String> otherFilePaths)
    {
        mUploadDir           = destinationDirectory;
        mProgramLocalPath    = commandFile;
        mOtherFilesLocalPaths = otherFilePaths;
    }

    //===============================================================================================

    /**
     * Thread method to establish connections, download files (if requested)
     * and start <code>gdbserver</code>.
     */
    @Override
    public void run()
    {
        PrintStream info = new PrintStream(mOut);
        info.println(RSEGdbServerProcess_LS.RSE_GDB_SESSION_PREPARE);
        this.setProcessState(ITargetControlProcess.State.STARTING);

        /* There are 3 parts to the task here: the RSE connect [10 steps], the optional download
         * phase [70 steps], and the ending "do the command" [5 steps]. */

        final int totalWork = 10 + ((mUploadDir != null) ? 70 : 0) + 5;
        // Progress weights are 10 for connecting, 70 for the optional download and 5 for the
        // launch, so 85 units with an upload directory and 15 without.
        SubMonitor mon = SubMonitor.convert(mMonitor, totalWork);
        try
        {
            // Started is signalled inside the try so the finally block always pairs it with
            // setFinished, even when connecting fails.
            mChildNotifier.setStarted();
            // Connect and download all the files
            mConn.connect(mon.newChild(10));
            if (mUploadDir != null)
            {
                downloadFiles(mon.newChild(70));
            }
            // These last 5 units are spent as 1 for the working directory, 1 for the environment
            // and 3 for the launch.
            mon.setWorkRemaining(5);
            this.checkForCancel();

            Map<String, String> env;
            String workPath;
            String appDir = "";
            String absAppPath;
            String appFileName;
            String extraLD;

            appFileName  = (mAppPath == null)?"":mAppPath;
            // A bare name gives -1 and is not split; a slash at index 0 does not split either,
            // because the test is > 0.
            int slashInd = appFileName.lastIndexOf('/');

            // make app path separate into (if exists) application directory and name
            if (slashInd > 0)
            {
                // For example bin/app gives appDir bin and appFileName app.
                appDir      = mAppPath.substring(0, slashInd);
                appFileName = mAppPath.substring(slashInd + 1);
            }
            // Without a working directory the shell moves into the application directory, so the
            // program runs as ./name and libraries are looked up in . only.
            workPath   = appDir;
            absAppPath = "./" + appFileName;
            extraLD    = ".";
            // With a separate working directory the application directory is no longer current, so
            // it is resolved to an absolute path and put on the library path next to ., giving
            // .:<absolute app dir>.
            if (mWorkingDir != null && !mWorkingDir.equals(""))
            {
                workPath  = mWorkingDir;
                appDir    = getAbsolutePath(appDir);
                this.checkForCancel();
                absAppPath = appDir + "/" + appFileName;
                extraLD    = "." + ":" + appDir;
            }

            // Change to the working directory as specified by the user or implied by the app
            this.setWorkingDirectory(workPath);
            mon.worked(1);
            this.checkForCancel();
            // Setup the environment
            env = mEnv;
            // A non-null map from setAppParameters is used as is, so the LD_LIBRARY_PATH entry
            // added below ends up in the caller's map.
            if (env == null)
            {
                env = new HashMap<>();
            }
            // Set the LD library path unless the user has included their own setting to search the
            // working/application directories
            if (!env.containsKey("LD_LIBRARY_PATH"))
            {
                // With no working directory this gives .:$LD_LIBRARY_PATH; the $ reference is
                // passed to setenv as literal text.
                env.put("LD_LIBRARY_PATH", extraLD + ":" + "$LD_LIBRARY_PATH");
            }

            this.setEnvironment(env);
            mon.worked(1);
            this.checkForCancel();

            this.launchGdbserver(absAppPath);
            mon.worked(3);
            info.println(RSEGdbServerProcess_LS.RSE_GDB_SESSION_START);
            this.mMonitor.subTask(RSEGdbServerProcess_LS.RSE_GDB_SESSION_START);
            setProcessState(ITargetControlProcess.State.STARTED);

            // gdbserver is running, wait for the prompt to return or for the child to be waiting
            boolean bOk = false;
            // Waits in 4 second slices with no overall limit; the loop ends only when the prompt
            // returns or the child notifier reports it is waiting.
            while (!bOk && !mChildNotifier.isWaiting())
            {
                if (mConn.waitForPrompt(4000))
                {
                    bOk = true;
                }
            }
            // When the loop ended on the waiting state, one short extra wait lets a prompt that is
            // about to return be read.
            if (!bOk) mConn.waitForPrompt(500);
            setProcessState(ITargetControlProcess.State.STOPPED);

        } catch (Exception e)
        {
            // Every failure, cancellation included, ends in FAILED.
            this.handleFailure(e.getLocalizedMessage(), e);
            setProcessState(ITargetControlProcess.State.FAILED);
        } finally
        {
            // Runs on every path, so the connection is closed and the notifier is told the process
            // finished even after a failed connect.
            mConn.disconnect();
            mChildNotifier.setFinished();
        }
    }

    /**
     * Cancellation is only seen at these calls, between remote commands; a command already running
     * is not interrupted here.
     */
    private void checkForCancel() throws TargetControllerException
    {
        if (mMonitor.isCanceled())
            throw new TargetControllerException(RSEGdbServerProcess_LS.LAUNCH_CANCELLED);
    }

    /**
     * Order matters: the directory must exist before uploading, old copies are removed first, and
     * the program is made executable only after its upload. mOtherFilesLocalPaths must not be
     * null.
     */
    private void downloadFiles(IProgressMonitor mon) throws TargetControllerException
    {
        RSEFileOps fileOps;
        String     remoteProgramPath;

        fileOps           = mConn.createFileOps();
        // Create the target directory in case it doesn't exist
        fileOps.createRemoteDir(mUploadDir);

        remoteProgramPath = fileOps.getRemotePath(mUploadDir, nameOf(mProgramLocalPath), mProgramLocalPath);
        // Remove existing remote files
        fileOps.unlink(remoteProgramPath);
        for (String otherFileLocalPath : mOtherFilesLocalPaths)
            fileOps.unlink(fileOps.getRemotePath(mUploadDir, nameOf(otherFileLocalPath), otherFileLocalPath));

        // Download local files
        List<String> localPaths = new ArrayList<>();
        // The program is uploaded first, then the other files in list order, all reporting on the
        // 70 unit child monitor.
        localPaths.add(mProgramLocalPath);
        localPaths.addAll(mOtherFilesLocalPaths);
        fileOps.uploadFiles(localPaths, mUploadDir, mon);
        // local files downloaded.
        fileOps.makeExecutable(remoteProgramPath);
    }

    /**
     * Uses local path rules, so /tmp/build/app gives app.
     */
    private static String nameOf(String localPath)
    {
        File localFile = new File(localPath);
        return localFile.getName();
    }

    /**
     * Return the absolute path of the specified remote directory
     *
     * @param dir directory path to check
     */
    private String getAbsolutePath(String dir) throws TargetControllerException
    {
        try
        {
            // Moving to the home directory first makes a relative dir resolve from home, as
            // setWorkingDirectory does; the pwd output, read with a 3000 ms timeout, is taken as
            // the absolute path.
            mConn.chdirHomeQuiet();
            mConn.chdirQuiet(dir);
            return mConn.executeCommandToString("pwd", 3000);
        } catch (TargetControllerException e)
        {
            // A failure in any step is reported as a failure to locate the application, with the
            // original as cause.
            throw new TargetControllerException(RSEGdbServerProcess_LS.LOCATE_APP_FAILED, e);
        }
    }

    /**
     * Change the working directory to the specified path
     *
     * @param workDir path of the work directory to use
     */
    private void setWorkingDirectory(String workDir) throws TargetControllerException
    {
        // Change working directory to home directory before trying to change directory to workDirectory,
        // so that a relative workDirectory is resolved from home
        try
        {
            mConn.chdirHomeQuiet();
        } catch (TargetControllerException e)
        {
            throw new TargetControllerException(RSEGdbServerProcess_LS.RSE_GDB_WORKINGDIR_FAILED, e);
        }
        // A cancel between the two directory changes leaves the shell in the home directory.
        this.checkForCancel();

        try
        {
            mConn.chdir(workDir);
        } catch (TargetControllerException e)
        {
            throw new TargetControllerException(RSEGdbServerProcess_LS.RSE_GDB_WORKINGDIR_FAILED, e);
        }
    }

    /**
     * Set the environment variables listed in <code>env</code> on the remote connection.
     *
     * @param env map (key, value) corresponding to environment variables
     */
    private void setEnvironment(Map<String, String> env) throws TargetControllerException
    {
        try
        {
            // Variables are set one at a time; the first failure stops the rest, and those already
            // set stay set.
            for (Map.Entry<String, String> e : env.entrySet())
                mConn.setenv(e.getKey(), e.getValue());
        } catch (TargetControllerException e)
        {
            throw new TargetControllerException(RSEGdbServerProcess_LS.RSE_GDB_ENVIRONMENT_FAILED, e);
        }
    }

    /**
     * Start <code>gdbserver</code> on the remote system with the given application and the
     * program arguments, and wait until it is listening.
     *
     * @param filePath path to application file
     */
    private void launchGdbserver(String filePath) throws TargetControllerException, IOException
    {
        // For example port 2345, path ./app and args -v give: gdbserver :2345 "./app" -v. The path
        // is quoted so spaces survive; mArgs is appended as it is.
        mConn.startProcess("gdbserver :" + mPort + " \"" + filePath + "\" " + mArgs);

        // gdbserver "Listening on" OR "Remote debugging" OR "Address already in use."
        // or the program has exited
        String []outputs = {"Listening on", "Remote debugging", "Address already in use."};
        int index;
        // index is -1 if nothing matched within 2000 ms, 0 to 2 for the matching entry of outputs,
        // and outputs.length when the prompt came back first, meaning the program already ended.
        index = mConn.waitForOutputOrPrompt(outputs, 2000);
        if (index == -1)
            throw new TargetControllerException(RSEGdbServerProcess_LS.RSE_GDB_GDBSERVER_FAILED_TO_START);
        if (index == 2)
        {
            // The port is already taken: wait for the prompt to return before reporting the failure.
            mConn.waitForPrompt(3 * 1000);
            throw new TargetControllerException(RSEGdbServerProcess_LS.GDBSERVER_PORT_IN_USE, mPort);
        }
        if (index == outputs.length)
            throw new TargetControllerException(RSEGdbServerProcess_LS.RSE_GDB_GDBSERVER_EXITED_EARLY);
        // Consumes the rest of the matched line, waiting at most 500 ms.
        mConn.waitForOutput("\n", 500);
    }
}
