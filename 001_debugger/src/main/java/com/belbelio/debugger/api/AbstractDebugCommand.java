package com.belbelio.debugger.api;

import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.text.FormattedException;

/**
 * A node in the queue of debug commands. The queue node knows whether the state of the debugger needs to
 * be restored after the command executes.
 * 
 * State changing commands must be implemented in subclasses.
 */
public abstract class AbstractDebugCommand<T> implements IDebugCommand<T>
{
    // Execute the command
    protected abstract T execute() throws FormattedException, NoConnection;

    /**
     * Execute the command if it has not yet been cancelled.
     */
    public T call() throws Exception
    {
        // Cancellation is checked once, just before execute. A command cancelled after this point
        // runs to completion, and a cancelled one fails with CommandCancelledException instead of
        // returning a result.
        if (mCancelled)
        {
            throw new CommandCancelledException();
        }
        return execute();
    }
    
    /**
     * Defaults are logging and exception logging on, not asynchronous, not priority and not
     * reschedulable. The connection-required flag is not set here, so it starts false.
     */
    public AbstractDebugCommand(boolean stateChanger)
    {
        setLogging(true);
        setExceptionLogging(true);
        setAsyncCommand(false);
        setPriorityCommand(false);
        // A null key is what makes isReschedulable return false.
        setReschedulingKey(null);
        mStateChanger = stateChanger;
    }

    public AbstractDebugCommand(boolean stateChanger, boolean logging, boolean exceptionLogging)
    {
        setLogging(logging);
        setExceptionLogging(exceptionLogging);
        setAsyncCommand(false);
        setPriorityCommand(false);
        setReschedulingKey(null);
        mStateChanger = stateChanger;
    }
    
    /**
     * Set if the queued command changed the state of target.
     */
    private boolean mStateChanger;

    /**
     * @return {@code true} if the command changed the debugger state, possibly leaving
     *         the debugger with an invalid state
     */
    public boolean isStateChanger()
    {
        return mStateChanger;
    }

    /** Indicates whether the state of the command impacts the way the UI is updated. */
    public void setStateChanger(boolean stateChanger)
    {
        mStateChanger = stateChanger;
    }

    /** Set to true to report internal exceptions to the exception logger */
    private boolean mExceptionLogging;

    /**
     * Set whether exceptions thrown by the command are reported to the exception logger.
     */
    public void setExceptionLogging(boolean exceptionLogging)
    {
        mExceptionLogging = exceptionLogging;
    }

    /** returns true if the command is set to use the Exception logger */
    public boolean isExceptionLogging()
    {
        return mExceptionLogging;
    }

    /** Set this to true to log the command.  */
    private boolean mLogging;

    /**
     * Set to {@code true} to enable logging the command.
     * 
     * @param logging new logging state for the command
     */
    public void setLogging(boolean logging)
    {
        mLogging = logging;
    }

    /** Returns true if the command is logged */
    public boolean isLogging()
    {
        return mLogging;
    }

    /**
     * Reference to the debug service for this back-end, allows access to the methods for interacting with the
     * core.
     */
    private volatile IDebugService mDebugService;

    /** Set the service interface to the debugger core */
    public void setService(IDebugService debugService)
    {
        // The service field is volatile, so a service set on one thread is visible to the thread
        // that later runs the command.
        mDebugService = debugService;
    }

    /** Get the service interface to the debugger core */
    public IDebugService getService()
    {
        return mDebugService;
    }

    /** Set this to true if this command requires a connection */
    private boolean mConnectionRequired;

    /** @return {@code true} if the command requires a connection to execute */
    public boolean isConnectionRequired()
    {
        return mConnectionRequired;
    }

    /** Sets whether this command requires a connection to execute */
    public void setConnectionRequired(boolean connectionRequired)
    {
        mConnectionRequired = connectionRequired;
    }

    /**
     * Example: a command named GetValue with arguments 1 and "x" and exception logging off prints
     * "GetValue [1 x] (cLog=true, eLog=false)".
     */
    public String toString()
    {
        return getName() + " [" + getArgs() + "]" + " (cLog=" + isLogging() + ", eLog=" + isExceptionLogging()
                + ")";
    }

    private boolean mAsyncCommand;

    /** Returns true if this is an asynchronous command */
    public boolean isAsyncCommand()
    {
        return mAsyncCommand;
    }

    public void setAsyncCommand(boolean value)
    {
        mAsyncCommand = value;
    }

    /** a flag used for any priority commands. */
    private boolean mPriorityCommand;

    public void setPriorityCommand(boolean value)
    {
        mPriorityCommand = value;
    }

    public boolean isPriorityCommand()
    {
        return mPriorityCommand;
    }

    public String getArgs()
    {
        StringBuilder builder = new StringBuilder();
        if (mArgs != null)
        {
            for (Object arg : mArgs)
            {
                builder.append(arg).append(" ");
            }
            if (builder.length() > 0)
            {
                // Drops the single trailing space. The guard matters for an empty argument array,
                // which leaves nothing to trim and gives "". A null element is appended as "null".
                builder.setLength(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /** Sets the arguments as an array */
    public void setArgs(Object... args)
    {
        // The varargs array is kept by reference, so if a caller passes an existing array and
        // later changes it, getArgs shows the changed contents.
        mArgs = args;
    }

    private Object[] mArgs;

    public String getName()
    {
        // Without an explicit name the simple class name is used. For an anonymous subclass that
        // name is the empty string.
        if (mName != null)
            return mName;

        return getClass().getSimpleName();
    }

    /** Sets the name to something to be used as a debug label, does not have any functional use */
    public void setName(String name)
    {
        mName = name;
    }

    /** Sets the rescheduling key */
    public void setReschedulingKey(Object key)
    {
        mSchedulingKey = key;
    }

    /** Returns true if this command uses a scheduling key */
    public boolean isReschedulable()
    {
        return (mSchedulingKey != null);
    }

    /** Returns the scheduling key */
    public Object getReschedulingKey()
    {
        return mSchedulingKey;
    }

    /** Marks the command as cancelled, a later call to {@link #call()} then throws */
    public void cancelled()
    {
        mCancelled = true;
    }

    private Object mSchedulingKey;
    private String mName;
    /**
     * Only this flag is volatile, because cancelled() may be called from a thread other than the
     * one running call().
     */
    private volatile boolean mCancelled;

}
