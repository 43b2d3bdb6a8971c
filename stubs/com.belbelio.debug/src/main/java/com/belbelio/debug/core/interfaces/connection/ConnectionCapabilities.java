/* Stand-in for the debugger engine's connection capability keys (not served). */
package com.belbelio.debug.core.interfaces.connection;

import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityKey;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;

public final class ConnectionCapabilities
{
    public static final ICapabilityKey<Boolean> ALLOW_LOAD = new CapabilityKey<>("connection.allow_load");
    public static final ICapabilityKey<Boolean> ALLOW_RESTART = new CapabilityKey<>("connection.allow_restart");
    public static final ICapabilityKey<Boolean> ALLOW_PROC_BREAK_RUNNING = new CapabilityKey<>("connection.allow_proc_break_running");
    public static final ICapabilityKey<Boolean> ALLOW_RESET_RUNNING = new CapabilityKey<>("connection.allow_reset_running");
    public static final ICapabilityKey<Boolean> BREAK_CAP_HW_EXEC = new CapabilityKey<>("breakpoints.hardware_execution");
    public static final ICapabilityKey<Boolean> BREAK_CAP_HW_DADDR = new CapabilityKey<>("breakpoints.hardware_data_address");
    public static final ICapabilityKey<Boolean> EXECUTION_RESET_OPTIONS = new CapabilityKey<>("execution.reset_options");

    private ConnectionCapabilities()
    {
    }
}
