package com.belbelio.debugger.api;

import com.belbelio.debugger.control.ConnectionController;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Provides the front end interface to the functions provided by the debug engine.
 * 
 * This class is not very tightly coupled to the DS-5 Debugger and so can be used to provide a front end to
 * other debug engines. To access specific DS-5 Debugger functionality there is a subclass {@link Commands}.
 * Most commands return a Future which can be used to get the result of the command.
 */
public class AbstractCommands
{
    protected ConnectionController mController;

    /** True if the debug connection has been created and remains open, the target may, or may not be connected */
    public boolean isConnected()
    {
        return mController.isConnected();
    }

    /** True if the debug session is quiescent, i.e. if commands can be scheduled */
    public boolean isTargetReady()
    {
        // Readiness is judged solely by whether the controller currently permits updating the
        // current thread.
        return mController.getPermissions().canUpdateCurrentThread();
    }

    /**
     * Public constructor, provide a connection controller
     * @param controller connection controller used to execute the commands
     * @param logging initial command logging state
     * @param exceptionLogging initial exception logging state
     */
    public AbstractCommands(ConnectionController controller, boolean logging, boolean exceptionLogging)
    {
        mController = controller;
        // Both flags are volatile because they can be toggled on one thread and read when commands
        // are submitted on another.
        mLogging = logging;
        mExceptionLogging = exceptionLogging;
    }

    /** Returns the debugger engine's state control interface. */
    public ConnectionController getController()
    {
        return mController;
    }

    /**
     * Local flag to indicate whether commands should be logged as they are executed
     */
    private volatile boolean mLogging;

    /**
     * Sets the logging state.
     * 
     * @param logging true the logging state
     */
    public void logging(boolean logging)
    {
        mLogging = logging;
    }

    /**
     * Returns whether commands are logged as they are executed
     * 
     * @return true if the logging is on, false otherwise
     */
    public boolean isLogging()
    {
        return mLogging;
    }

    /**
     * Local flag to indicate whether exceptions thrown by commands are reported to the controller
     */
    private volatile boolean mExceptionLogging;

    /**
     * Sets the exception logging state. If exception logging is on then exceptions thrown by
     * commands passed to {@link #log(Future)} are published through the controller.
     * 
     * @param exceptionLogging true to set the exception logging state
     */
    public void exceptionLogging(boolean exceptionLogging)
    {
        mExceptionLogging = exceptionLogging;
    }

    /**
     * Returns whether exceptions are reported directly
     * 
     * @return true if exceptions thrown by commands are published through the controller
     */
    public boolean isExceptionLogging()
    {
        return mExceptionLogging;
    }

    /**
     * Complete material error reporting if the future has no owner hence will
     * not have consumed the inevitable material result of running a state changing
     * back-end command.
     * 
     * @param futureResult material result received during the execution
     * 
     * @return futureResult passed in, makes it possible to code something like {@code Future<?> result = log(engine.someMethod())}
     */
    protected <T> Future<T> log(Future<T> futureResult)
    {
        // Starts one new thread per logged future, so the caller returns at once while a separate
        // thread waits for the command to finish. With exception logging off, nothing observes the
        // result here.
        if (mExceptionLogging)
        {
            new ExceptionLogger(futureResult).start();
        }

        return futureResult;
    }

    /**
     * Logs asynchronous exceptions. If an exception is reported by the back-end on another thread
     * then it can be logged instead.
     */
    private class ExceptionLogger extends Thread
    {
        /**
         * Future result to be waited on
         */
        private Future<?> mFuture;

        /**
         * Constructor, must supply a future
         * @param future result
         */
        public ExceptionLogger(Future<?> future)
        {
            super("UX Exception Logger");
            mFuture = future;
        }

        @Override
        public void run()
        {
            // Only an ExecutionException is reported, and its cause is passed on rather than the
            // wrapper. An interrupt ends the wait silently, so that command's failure is never
            // published.
            try
            {
                // Wait for the future to complete
                mFuture.get();
                
                // Coming out of the get means that there were no exceptions.
                // Currently there is nothing further that can be done.
                
            } catch (InterruptedException exception)
            {
                // Do nothing, not interested in exceptions
                
            } catch (ExecutionException exception)
            {
                // An exception was thrown, report it
                mController.publishMessage(exception.getCause());
            }
        }
    }

    /**
     * Sends an debug command and returns a {@link Future} object that can be used to get the result for the command.
     * @param command the command to execute.
     * @return a Future object returned by the underlying executor. Can be used to access the return value of the command.
     */
    public <T> Future<T> execute(IDebugCommand<T> command)
    {
        // The command's own logging flags are overwritten with this front end's current state when
        // it is submitted, so flags given to the command's constructor do not survive execute.
        // Toggling the flags later does not affect commands already submitted.
        command.setLogging(isLogging()); 
        command.setExceptionLogging(isExceptionLogging());
        return mController.execute(command);
    }
}
