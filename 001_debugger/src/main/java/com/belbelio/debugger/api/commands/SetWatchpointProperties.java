/*
 * Applies a properties object to an existing watchpoint through the watchpoint service. Both
 * objects are kept for execute, but only the watchpoint's id is recorded as the command's
 * argument.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Set changes to an existing Watchpoint's properties.
 */
public class SetWatchpointProperties extends AbstractDebugCommand<NullObject> {
    private Watchpoint mWatchpoint;
    private WatchpointProperties mProperties;

    public SetWatchpointProperties(Watchpoint watchpoint, WatchpointProperties properties) {
        super(true);
        mWatchpoint = watchpoint;
        mProperties = properties;
        setName("set watchpoint properties");
        // getId is called here, so a null watchpoint fails when the command is built rather than
        // when it runs.
        setArgs(watchpoint.getId());
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().getWatchpointService().setWatchpointProperties(mWatchpoint, mProperties);
        return NullObject.INSTANCE;
    }

}
