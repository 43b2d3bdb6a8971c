/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a failure of a remote service. */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final SystemMessage mMessage;

    public SystemMessageException(SystemMessage message)
    {
        super(message.getLevelOneText());
        mMessage = message;
    }

    public SystemMessage getSystemMessage()
    {
        return mMessage;
    }
}
