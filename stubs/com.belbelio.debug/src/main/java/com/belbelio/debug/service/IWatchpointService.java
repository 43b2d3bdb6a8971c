/* Stand-in for the debugger engine's watchpoint service (not served). */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Value;

import java.util.List;

public interface IWatchpointService
{
    Watchpoint addWatchpoint(IAddress address, WatchpointType type, boolean enabled) throws DebugException;

    Watchpoint addWatchpoint(IValue value, WatchpointType type, boolean enabled) throws DebugException;

    Watchpoint addWatchpoint(String expression, WatchpointType type, boolean enabled) throws DebugException;

    Watchpoint toggleWatchpoint(IAddress address, WatchpointType type) throws DebugException;

    Watchpoint toggleWatchpoint(Value value, WatchpointType type) throws DebugException;

    Watchpoint toggleWatchpoint(String expression, WatchpointType type) throws DebugException;

    void enableWatchpoint(Watchpoint watchpoint) throws DebugException;

    void disableWatchpoint(Watchpoint watchpoint) throws DebugException;

    void removeWatchpoint(Watchpoint watchpoint) throws DebugException;

    void setWatchpointProperties(Watchpoint watchpoint, WatchpointProperties properties) throws DebugException;

    List<Watchpoint> listWatchpoints() throws DebugException;
}
