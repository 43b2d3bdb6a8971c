/*
 * Thread base that records a helper process's lifecycle state and failure details behind the
 * instance lock, so the launching thread sees what the worker thread writes. It starts in
 * STARTING. AbstractTargetController.runTargetControlProcess polls getProcessState every 100 ms
 * while it reads STARTING, then on FAILED builds its error from the failure accessors.
 */
package com.belbelio.debugger.control.target;

public class AbstractTargetControlProcess extends Thread implements ITargetControlProcess
{
    private ITargetControlProcess.State mState;
    private String mFailReason;
    private Exception mFailedException;

    public AbstractTargetControlProcess()
    {
        mState = ITargetControlProcess.State.STARTING;
    }
    
    protected synchronized void setProcessState(ITargetControlProcess.State state)
    {
        mState = state;
    }
    
    @Override
    public synchronized ITargetControlProcess.State getProcessState()
    {
        return mState;
    }
    
    protected synchronized void handleFailure(String failReason, Exception exception)
    {
        mFailReason = failReason;
        mFailedException = exception;
    }
    
    public synchronized String failureReason()
    {
        return mFailReason;
    }

    public synchronized Exception failureException()
    {
        return mFailedException;
    }

    @Override
    public synchronized String getFullDetails()
    {
        StringBuilder result = new StringBuilder();
        // Gives the exception and each of its causes, one localized message per line, or an empty
        // string if no exception was recorded.
        if (mFailedException != null) {
            Throwable scan = mFailedException;
            while (scan != null) {
                result.append(scan.getLocalizedMessage() + "\n");
                scan = scan.getCause();
            }
        }
        return result.toString();
    }
}
