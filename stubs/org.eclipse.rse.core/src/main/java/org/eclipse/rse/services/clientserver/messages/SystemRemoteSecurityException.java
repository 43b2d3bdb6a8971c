/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the host refused an operation. */
package org.eclipse.rse.services.clientserver.messages;

public class SystemRemoteSecurityException extends SystemMessageException
{
    private static final long serialVersionUID = 1L;

    public SystemRemoteSecurityException(SystemMessage message)
    {
        super(message);
    }
}
