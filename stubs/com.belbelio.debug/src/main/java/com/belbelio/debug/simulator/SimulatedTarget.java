/* Stand-in for the debugger engine (not served): opens a connection to the simulated target. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.logging.IConsole;
import com.belbelio.debug.service.IDebugService;

public final class SimulatedTarget
{
    private SimulatedTarget()
    {
    }

    public static IDebugService connect(ConnectionProperties properties, String deviceFilter, IConsole console) throws DebugException
    {
        return new Sim(properties == null ? new ConnectionProperties() : properties, deviceFilter, console).connect();
    }
}
