package com.belbelio.debugger.control;

/**
 * This exception indicates that an attempt was made to perform an operation
 * that needs a connection while there is none.
 */
public class NoConnection extends Exception
{

    /**
     * NoConnection is a checked exception, so callers must declare or catch it. This constructor
     * sets neither a message nor a cause.
     */
    public NoConnection()
    {
        // no operation
    }

    /**
     * Create an exception with the given text
     * 
     * @param message string describing the exception in human terms
     */
    public NoConnection(String message)
    {
        super(message);
    }

    /**
     * Create an exception around the given throwable
     * 
     * @param cause the throwable that was thrown
     */
    public NoConnection(Throwable cause)
    {
        super(cause);
    }

    /**
     * Create an exception with the given text and cause
     * 
     * @param message the text describing the exception
     * @param cause the throwable that caused it to fail
     */
    public NoConnection(String message, Throwable cause)
    {
        super(message, cause);
    }

}
