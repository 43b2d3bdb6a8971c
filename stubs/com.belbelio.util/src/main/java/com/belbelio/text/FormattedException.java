/* Stand-in for the maker's text library (not served): a checked exception carrying a formatted message. */
package com.belbelio.text;

public class FormattedException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final IFormattedMessage mMessage;

    public FormattedException(IFormattedMessage message)
    {
        this(message, null);
    }

    public FormattedException(IFormattedMessage message, Throwable cause)
    {
        super(message == null ? null : message.getLocalisedValue(), cause);
        mMessage = message;
    }

    public FormattedException(String message)
    {
        this(message, null);
    }

    public FormattedException(String message, Throwable cause)
    {
        this(() -> message, cause);
    }

    public IFormattedMessage getFormattedMessage()
    {
        return mMessage;
    }
}
