/*
 * Turns a cancelled progress monitor into a checked CancelledException that launch steps can
 * propagate.
 */
package com.belbelio.debugger.launcher;

import org.eclipse.core.runtime.IProgressMonitor;

public class CancelledException extends Exception
{
	static public void CheckCancel(IProgressMonitor monitor)
			throws CancelledException
	{
		if (monitor.isCanceled())
		{
			throw new CancelledException();
		}
	}
}
