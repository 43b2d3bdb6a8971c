package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.control.SemihostingPipes;
import com.belbelio.debugger.launcher.CancelledException;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @see AbstractTargetController
 */
public interface ITargetController
{
    /** 
     * <p>Sets up target and prepares it for a debug session.</p>
     * 
     * @param aNotifier listener to get activated upon a process death
	 * @param monitor the progress monitor to use for reporting progress to the
	 *  user.
	 *  
     * @exception CancelledException upon Abort or Cancel button presses
     * @exception LaunchException if the setup fails altogether
     * @exception TargetControlScriptException there was an error in running Target Control script
     * @exception CoreException there was a problem with the launch configuration
     */
	public void setupTarget(ChildProcessNotifier aNotifier,
						    IProgressMonitor monitor)
		throws CancelledException, LaunchException, CoreException, 
			TargetControlScriptException, InterruptedException,
			TargetControllerException, IOException;
	
    /**
     * Disconnects from, and shuts down any running target.
     */
    public void teardownTarget()
        throws TargetControlScriptException;

	/**
	 * Key/value parameters describing the debug session, as set up by setupTarget.
	 */
	Map<String, String> getSessionParameters();
	/**
	 * Pipes for the debugged application's semihosting I/O, kept apart from the target pipes
	 * below.
	 */
	SemihostingPipes getApplicationPipes();
	/**
	 * Pipes for the target's own I/O, distinct from the application pipes.
	 */
	SemihostingPipes getTargetPipes();
}
