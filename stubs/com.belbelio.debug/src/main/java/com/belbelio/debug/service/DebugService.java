/* Stand-in for the debugger engine's entry point (not served): every connection kind gets the same simulated Arm core. */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.logging.IConsole;
import com.belbelio.debug.simulator.SimulatedTarget;

public final class DebugService
{
    private DebugService()
    {
    }

    public static IDebugService createDebugService(ConnectionProperties properties, String deviceFilter, IConsole console)
        throws DebugException
    {
        return SimulatedTarget.connect(properties, deviceFilter, console);
    }
}
