package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.control.SemihostingPipes;
import com.belbelio.debugger.launcher.CancelledException;
import com.belbelio.debugger.views.targetConsole.TargetConsoleView;
import com.belbelio.ds.preferences.DSPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Runs the optional Python target setup script, then the subclass-specific setup in doTargetSetup.
 * The pipes and the script runner live on this instance between setup and teardown.
 */
abstract class AbstractTargetController implements ITargetController
{
    final ILaunchConfiguration mConfig;
    final ConfigDBHelper mCDBHelper;

    /**
     * Loaded as to a single class instance to allow state to be
     * transferred through the multiple calls of target setup. May be
     * <code>null</code> if no target setup script is being used.
     */
    TargetControlScriptRunner mTargetSetupRunner;
    private Map<String, String> mSessionParameters = null;

    /**
     * Allows the controller to manage application output via the Debug
     * &amp; Trace view.
     * <p>May be <code>null</code> if the application pipes have not
     * been created.
     */
    SemihostingPipes mApplicationPipes;
    
    /**
     * Allows the controller print its messages via the Target Console.
     * <p>May be <code>null</code> if no target setup script is being
     * used.
     */
    SemihostingPipes mTargetPipes;
    
    protected AbstractTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper)
    {
        mConfig = config;
        mCDBHelper = cdbHelper;
        
        mTargetSetupRunner = null;
        mApplicationPipes = null;
        mTargetPipes = null;
        
        // Target pipes exist only when a setup script is configured; runSetupScript uses
        // mTargetPipes without a null check and is only reached under the same condition.
        IScript setupScript = getSetupScript();
        if (setupScript != null) {
            createTargetPipes();
        }
    }
    
    @Override
    public void setupTarget(ChildProcessNotifier childNotifier, IProgressMonitor monitor) 
            throws CancelledException, LaunchException, CoreException, TargetControlScriptException, InterruptedException, TargetControllerException, IOException
    {
        // The 100 units are split 50/50. setWorkRemaining(50) keeps the second half at 50 units
        // whether or not the script ran.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IScript setupScript = getSetupScript();
            if (setupScript != null) {
                progress.subTask(AbstractTargetController_LS.RUNNING_TARGET_SETUP_SCRIPT); 
                runSetupScript(setupScript, progress.newChild(50));
            }
            progress.setWorkRemaining(50);
            progress.subTask(AbstractTargetController_LS.PREPARING_TARGET); 
            doTargetSetup(childNotifier, progress.newChild(50));
        } finally {
            // This completes the caller's monitor even when setup throws.
            if (monitor != null) {
                monitor.done();
            }
        }
    }
    
    /**
     * Gets the setup script, if configured, from the database.
     * 
     * TODO: move into ConfigDBHelper
     * 
     * @return Script, or <code>null</code> if not present.
     */
    protected IScript getSetupScript()
    {
        IScript setupScript = mCDBHelper.getSetupScript();
        // only support Python scripts in the target setup script
        if ((setupScript != null) && (setupScript.getAbstractPath().endsWith(".py")))
        {
            return setupScript;
        } 
        return null;
    }
    
    /**
     * Called by {@link AbstractTargetController#setupTarget} after running the target
     * setup script (if any).
     */
    abstract void doTargetSetup(ChildProcessNotifier childNotifier, IProgressMonitor progress) 
            throws CancelledException, LaunchException, CoreException, TargetControlScriptException, InterruptedException, TargetControllerException, IOException;
    
    /**
     * Access routine for use by derived classes
     * @return <code>ConfigDBHelper</code> instance
     */
    public ConfigDBHelper getCDBHelper()
    { 
        return mCDBHelper; 
    }

    /**
     * Gets a map of any session parameters set within the target setup script 
     * 
     * TODO: need to stop people holding onto this across setup phases, eg keep the runner and query
     * the parameters in the postStop() call-out.
     */
    @Override
    public Map<String, String> getSessionParameters()
    {
        // With no parameters set, an immutable empty map is returned. Otherwise the live map is
        // returned, so later setSessionParameter calls show through to earlier holders.
        if (mSessionParameters == null) {
            return Collections.emptyMap();
        } else {
            return mSessionParameters;
        }
    }
    /**
     * Used by derived classes to set parameters for generating the debug-session
     * @param parameterName name of parameter
     * @param strValue  value of parameter
     */
    void setSessionParameter(String parameterName, String strValue)
    {
        // The map is created lazily on first use; a repeated name overwrites the earlier value.
        if (mSessionParameters == null) {
            mSessionParameters = new HashMap<String, String>();
        }
        mSessionParameters.put(parameterName, strValue);
    }
    
    /**
     * Gets the the pipe object used to intercept responses
     * from the target
     * @return <code>SemihostingPipes</code>,
     * or <code>null</code> if no target setup script is being used
     */
    @Override
    public SemihostingPipes getTargetPipes()
    {
        return mTargetPipes;
    }

   void createTargetPipes()
   {
       mTargetPipes = new SemihostingPipes("Target"); //$NON-NLS-1$
       // Target pipes do not echo remotely, while application pipes do; neither is line buffered.
       mTargetPipes.setRemoteEcho(false);
       mTargetPipes.setLineBuffered(false);
   }
    
    /**
     * Gets the the pipe object used to buffer a response from the application
     * @return <code>SemihostingPipes</code>,
     * or <code>null</code> if the application pipes have not been created
     * 
     */
    @Override
    public SemihostingPipes getApplicationPipes()
    {
        return mApplicationPipes;
    }
    
    void createApplicationPipes()
    {
        mApplicationPipes = new SemihostingPipes("Application"); //$NON-NLS-1$
        mApplicationPipes.setRemoteEcho(true);
        mApplicationPipes.setLineBuffered(false);
    }

    String getFailureMessage() {
        return AbstractTargetController_LS.FAILED_TO_EXECUTE; 
    }

    // If filepath includes DS5:// tag,  replace tag with DS5 installation root
    String resolveFile(String path) throws LaunchException {
        // The DS5 tag must be expanded before the path is made absolute, or the tag would be
        // treated as a relative path.
        path = expandDS5Tag(path);
        path = mCDBHelper.getAbsoluteFile(path);
        return path;
    }

    // Create runner for target setup script
    void runSetupScript(IScript setupScript, IProgressMonitor monitor)
            throws TargetControlScriptException, CancelledException, LaunchException {
        final String[] args = new ArgumentParser(setupScript.getArguments()).parseArguments();
        final String filepath = resolveFile(setupScript.getAbstractPath());
        for (int i = 0; i < args.length; i++) {
            args[i] = resolveFile(args[i]);
        }

        mTargetSetupRunner = new TargetControlScriptRunner();
        List<File> searchDirs = new ArrayList<File>();
        // Only roots that have an existing "Scripts" subdirectory are searched.
        for (File root: mCDBHelper.getDatabase().getFileSystemRoots()) {
            File scripts = new File(root, "Scripts"); //$NON-NLS-1$
            if (scripts.exists())
                searchDirs.add(scripts);
        }
        // want dirs registered in priority order - last takes precedence
        Collections.reverse(searchDirs);
        mTargetSetupRunner.addSearchDirs(searchDirs);
        // All 1000 units go to the script API, so progress moves only as the script reports work.
        SubMonitor scriptMon = SubMonitor.convert(monitor, 1000);
        mTargetSetupRunner.setAPIInstance(new TargetControlScriptAPI(this, mConfig, scriptMon.newChild(1000)));

        final InputStream in = mTargetPipes.getInputPipe().getInputStream();
        final OutputStream out = mTargetPipes.getOutputPipe().getOutputStream();
        final OutputStream err = mTargetPipes.getErrorPipe().getOutputStream();
        try {
            // Any script exception is wrapped as TargetControlScriptException, and the Target
            // Console is shown so the script's output is visible.
            mTargetSetupRunner.execScript(filepath, args, in, out, err);
        } catch (Exception e) {
            TargetConsoleView.showTargetConsole();
            throw new TargetControlScriptException(e.getMessage(), e);
        }
        // Convert a cancellation indication to a cancelled exception
        CancelledException.CheckCancel(monitor);
    }

    // Close streams and shutdown translator
    public void teardownTarget() throws TargetControlScriptException {
        // Closing the writer end of the input pipe gives the script EOF on its input before the
        // shutdown hook runs.
        if (mTargetPipes != null) {
            // write EOF to console pipe
            try {
                mTargetPipes.getInputPipe().getOutputStream().close();
            } catch (IOException ignored) {}
        }
        // The runner is cleared even if the shutdown hook throws, so a second teardown does not
        // run it again. Such an exception still propagates and skips the flush below.
        if (mTargetSetupRunner != null) {
            try {
                mTargetSetupRunner.runShutdownHook();
            } finally {
                mTargetSetupRunner = null;
            }
        }
        // flush the output and error pipes rather than closing them

        if (mTargetPipes != null) {
            // Output and error are flushed at both the stream and the pipe level; the pipes stay
            // open for reuse.
            try {
                mTargetPipes.getOutputPipe().getOutputStream().flush();
                mTargetPipes.getOutputPipe().flush();
                mTargetPipes.getErrorPipe().getOutputStream().flush();
                mTargetPipes.getErrorPipe().flush();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Polls every 100 ms and returns only once the process leaves STARTING. STARTED and STOPPED
     * return normally; only FAILED throws.
     */
    void runTargetControlProcess(ITargetControlProcess targetControlProcess) throws InterruptedException, TargetControllerException
    {
        targetControlProcess.start();
        while(targetControlProcess.getProcessState() == ITargetControlProcess.State.STARTING)
        {
            Thread.sleep(100);
        }
        if(targetControlProcess.getProcessState() == ITargetControlProcess.State.FAILED) {
            String failure = getFailureMessage();
            String failReason = targetControlProcess.failureReason();
            // When no reason string was recorded, the exception's message is used instead.
            if (failReason == null && targetControlProcess.failureException() != null)
                failReason = targetControlProcess.failureException().getLocalizedMessage();
            if (failReason == null) {
                // FAILED_TO_EXECUTE is a MessageFormat pattern taking the process description,
                // then the reason.
                throw new TargetControllerException(
                        MessageFormat.format(failure,
                                AbstractTargetController_LS.GDB_ENABLER_DESC,
                                AbstractTargetController_LS.UNKOWN_ERROR),
                        AbstractTargetController_LS.UNKOWN_ERROR);
            }
            // The details carry every message in the failure's cause chain, one per line.
            throw new TargetControllerException(
                    MessageFormat.format(failure, AbstractTargetController_LS.GDB_ENABLER_DESC, failReason),
                    targetControlProcess.getFullDetails());
        }
    }

    // If the string contains the DS5 install tag, expand it to
    // the absolute package root path
    protected static String expandDS5Tag(String path) throws LaunchException {
        String root;
        if(path.contains("DS5://")) //$NON-NLS-1$
        {
            // The install location is looked up only when the tag is present; if it is unknown,
            // resolution fails with LaunchException.
            IPath pkgLoc = DSPreferences.getInstallLocation();
            if (pkgLoc != null) {
                root = pkgLoc.toFile().getAbsolutePath();
            } else {
                throw new LaunchException(AbstractTargetController_LS.UNABLE_FIND_DS5_INSTALL,
                        AbstractTargetController_LS.UNABLE_FIND_DS5_INSTALL_DETAILS); 
            }
            // allow for escaping on Windows platforms
            if (root.contains("\\")) root = root.replace('\\', '/'); //$NON-NLS-1$
            // assert the path separator is equivalent to that in the tag
            if (!root.endsWith("/"))  root = root + "/"; //$NON-NLS-1$ //$NON-NLS-2$
            path = path.replaceAll("DS5://", root); //$NON-NLS-1$
        }
        return path;
    }
}
