/* Stand-in for the maker's RDDI debug hardware access (not served): a failure of the debug hardware access. */
package com.belbelio.rddi;

public class RDDIException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RDDIException(String message)
    {
        super(message);
    }
}
