/* Stand-in for the debugger engine's checked exception (not served). */
package com.belbelio.debug.core.interfaces.engine;

import com.belbelio.text.FormattedException;

public class DebugException extends FormattedException
{
    private static final long serialVersionUID = 1L;

    public DebugException(String message)
    {
        super(message);
    }

    public DebugException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
