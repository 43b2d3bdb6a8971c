/* Stand-in for Eclipse RSE (not served), whose one host is this machine: starts terminals on the host. */
package org.eclipse.rse.services.terminals;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface ITerminalService
{
    /**
     * @param ptyType unused
     * @param encoding unused
     * @param environment "NAME=value" entries to add, or null
     * @param initialWorkingDirectory empty or null for the user's home
     * @param commandToRun a command to run first, or empty or null
     */
    ITerminalShell launchTerminal(String ptyType, String encoding, String[] environment, String initialWorkingDirectory,
            String commandToRun, IProgressMonitor monitor) throws SystemMessageException;
}
