/* Stand-in for the debugger engine's progress monitor that a job updates (not served). */
package com.belbelio.debug.core.interfaces.progress;

public interface IUpdatableProgressMonitor extends IProgressMonitor
{
}
