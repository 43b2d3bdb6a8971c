/* Stand-in for the debugger engine's cluster of cores (not served). */
package com.belbelio.debug.core.interfaces.target.connection;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

import java.util.List;

public interface IExecutionContextCluster
{
    String getName();

    List<IExecutionContext> listExecutionContexts();
}
