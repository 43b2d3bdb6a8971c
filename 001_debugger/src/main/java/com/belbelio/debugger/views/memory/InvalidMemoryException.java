package com.belbelio.debugger.views.memory;

/**
 * Exception thrown if memory is invalid, such as because of a bad address.
 */
@SuppressWarnings("serial")
public class InvalidMemoryException extends Exception
{
    /**
     * Create the exception.
     */
    public InvalidMemoryException()
    {
        // Message used when the caller gives no detail.
        super("Invalid memory request");
    }

    /**
     * Create the exception.
     *
     * @param message The exception message.
     */
    public InvalidMemoryException(String message)
    {
        super(message);
    }
}
