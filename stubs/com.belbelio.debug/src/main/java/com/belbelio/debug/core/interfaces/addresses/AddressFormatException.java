/* Stand-in for the debugger engine's address exception (not served): addresses of different spaces or widths. */
package com.belbelio.debug.core.interfaces.addresses;

public class AddressFormatException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AddressFormatException(String message)
    {
        super(message);
    }
}
