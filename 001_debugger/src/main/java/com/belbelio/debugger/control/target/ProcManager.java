package com.belbelio.debugger.control.target;

import com.belbelio.debugger.plugin.DebuggerPlugin;

/**
 * Manages a process spawned by the debugger
 */
public class ProcManager extends Thread
{
    /**
     * Creates a new process manager instance
     * @param proc The process to manage
     */
    public ProcManager(Process proc)
    {
        mProc = proc;
    }

    @Override
    public void run()
    {
        /* Wait for process to exit */
        try
        {
            // Blocks this thread until the process ends.
            mProc.waitFor();
        }
        catch (InterruptedException e)
        {
            DebuggerPlugin.log(e);
        }
        finally
        {
            /* Set flag indicating process termination */
            mDone = true;
        }
    }

    /** Cause the managed process to be destroyed */
    public void cancel()
    {
        mProc.destroy();
    }
    
    /**
     * Determines if process has terminated
     * @return True if the process has terminated
     */
    public boolean isDone()
    {
        return mDone;
    }
    
    /**
     * Gets the process exit code
     * @return Exit code
     */
    public int getExitCode()
    {
        // Process.exitValue throws IllegalThreadStateException while the process is still running.
        return mProc.exitValue();
    }

    /** The process being managed */
    private Process mProc;
    
    /** Flag indicating whether process has terminated */
    private volatile boolean mDone = false;
}
