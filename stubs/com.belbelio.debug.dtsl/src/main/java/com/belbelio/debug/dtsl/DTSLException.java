/* Stand-in for the maker's DTSL device-access layer (not served): its checked exception. */
package com.belbelio.debug.dtsl;

import com.belbelio.text.FormattedException;

public class DTSLException extends FormattedException
{
    private static final long serialVersionUID = 1L;

    public DTSLException(String message)
    {
        super(message);
    }

    public DTSLException(String message, Exception cause)
    {
        super(message, cause);
    }
}
