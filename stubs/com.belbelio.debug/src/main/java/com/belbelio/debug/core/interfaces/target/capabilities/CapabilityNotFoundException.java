/* Stand-in for the debugger engine's exception for a missing capability (not served). */
package com.belbelio.debug.core.interfaces.target.capabilities;

public class CapabilityNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CapabilityNotFoundException(String message)
    {
        super(message);
    }
}
