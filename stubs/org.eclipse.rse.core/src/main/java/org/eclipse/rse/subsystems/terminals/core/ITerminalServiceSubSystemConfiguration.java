/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the kind of a terminal subsystem. */
package org.eclipse.rse.subsystems.terminals.core;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.terminals.ITerminalService;

public interface ITerminalServiceSubSystemConfiguration
{
    ITerminalService createTerminalService(IHost host);
}
