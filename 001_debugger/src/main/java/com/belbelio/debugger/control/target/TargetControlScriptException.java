package com.belbelio.debugger.control.target;

/**
 * Exception thrown if an error occurs executing a Target Control Script.
 */
public class TargetControlScriptException extends Exception 
{
    /**
     * Throws a Target Control Script Exception with a message.
     * 
     * @param msg the exception message.
     */
    public TargetControlScriptException(String msg) {
        // Creates the exception with a message and no cause.
        super(msg);
    }

    /**
     * Throws a Target Control Script Exception with a message and a cause.
     * 
     * @param msg the exception message.
     * @param e the cause of the exception.
     */
    public TargetControlScriptException(String msg, Exception e) {
        // Keeps the underlying error available through getCause.
        super(msg, e);
    }
}
