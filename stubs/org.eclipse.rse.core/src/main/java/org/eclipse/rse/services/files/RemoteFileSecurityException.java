/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a file operation was not permitted. */
package org.eclipse.rse.services.files;

import org.eclipse.rse.services.clientserver.messages.SystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class RemoteFileSecurityException extends SystemMessageException
{
    private static final long serialVersionUID = 1L;

    public RemoteFileSecurityException(SystemMessage message)
    {
        super(message);
    }
}
