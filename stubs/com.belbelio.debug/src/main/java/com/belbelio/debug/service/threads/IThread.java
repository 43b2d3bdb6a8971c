/* Stand-in for the debugger engine's thread (not served). */
package com.belbelio.debug.service.threads;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public interface IThread
{
    IExecutionContext getExecutionContext();
}
