/* Stand-in for the debugger engine's property exception (not served). */
package com.belbelio.debug.core.interfaces.properties;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public class PropertyException extends DebugException
{
    private static final long serialVersionUID = 1L;

    public PropertyException(String message)
    {
        super(message);
    }
}
