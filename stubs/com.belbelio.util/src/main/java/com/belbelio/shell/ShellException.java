/* Stand-in for the maker's shell library (not served): a shell command failed. */
package com.belbelio.shell;

public class ShellException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ShellException(String message)
    {
        super(message);
    }

    public ShellException(String message, Exception cause)
    {
        super(message, cause);
    }
}
