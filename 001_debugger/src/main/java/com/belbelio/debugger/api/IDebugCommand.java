package com.belbelio.debugger.api;

import com.belbelio.debug.service.IDebugService;

import java.util.concurrent.Callable;

/**
 * Interface to the commands. Most commands will inherit the behaviour of an existing 
 * implementation of this interface, see {@link AbstractDebugCommand}.
 */
public interface IDebugCommand<T> extends Callable<T>
{
    /**
     * Returns whether the command affects the Debugger state.
     * 
     * @return true if the state of the UX may change as a result of the command
     */
    boolean isStateChanger();

    /**
     * Returns whether the command requires a DebugConnection to execute
     * @return true if connection is required to execute the command
     */
    boolean isConnectionRequired();

    /**
     * Returns the logging state of the command
     * @return the logging state of the command
     */
    boolean isLogging();

    /**
     * Set the logging state of this command.
     * 
     * @param logging the logging state.
     */
    void setLogging(boolean logging);

    /**
     * Return if the result of executing the command is reported directly to the exception logger.
     * @return true if exceptions are handled by the exception logger.
     */
    boolean isExceptionLogging();

    /**
     * Set the exception logging state. If this is true then exceptions are reported
     * by the exception logger.
     * 
     * @param logging true to log exceptions using the default exception logger
     */
    void setExceptionLogging(boolean logging);
    
    /** Set the service provider for the command */
    void setService(IDebugService debugService);
    
    /** Get the service provider for the command */
    IDebugService getService();

    /** Returns true if the command is asynchronous */
    boolean isAsyncCommand();
    
    /** Returns true if the command is a priority command */
    boolean isPriorityCommand();
    
    /** Returns true if matching commands can be rescheduled */
    boolean isReschedulable();
    
    /** Returns a rescheduling key, typically the model to be rescheduled */
    Object getReschedulingKey();
    
    /** Called to mark the command as cancelled */
    void cancelled();

    /** Returns the name of the command. Typically the name of the class implementing the command */
    String getName();

    /** Returns a list of arguments to help debug the command.
     * @return space delimited list of arguments to the command */
    String getArgs();
}
