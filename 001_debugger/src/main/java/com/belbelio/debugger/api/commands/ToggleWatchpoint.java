/*
 * Toggles a watchpoint of a given type on an address, an expression or a Value. Each public
 * constructor runs the private one, which stores the type and name, and then records its one
 * target. Execute checks the address, then the value, then the expression, and returns the
 * service's watchpoint from the first one that is set.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Toggle a watchpoint at the address, expression or value specified.
 */
public class ToggleWatchpoint extends AbstractDebugCommand<Watchpoint> {
    private IAddress mAddress;
    private String mExpression;
    private Value mValue;
    private WatchpointType mType;

    /**
     * Shared by all public constructors; it does not record arguments, so each caller does that
     * with its own target.
     */
    private ToggleWatchpoint(WatchpointType type) {
        super(true);
        mType = type;
        setName("Toggle Watchpoint");
    }

    public ToggleWatchpoint(IAddress address, WatchpointType type) {
        this(type);
        mAddress = address;
        setArgs(address, type);
    }

    public ToggleWatchpoint(String expression, WatchpointType type) {
        this(type);
        mExpression = expression;
        setArgs(expression, type);
    }

    public ToggleWatchpoint(Value value, WatchpointType type) {
        this(type);
        mValue = value;
        setArgs(value, type);
    }

    @Override
    protected Watchpoint execute() throws DebugException {
        // If the one target given was null, no branch applies and execute returns null without
        // calling the service.
        if (mAddress != null) {
            return this.getService().getWatchpointService().toggleWatchpoint(mAddress, mType);
        }
        if (mValue != null) {
            return this.getService().getWatchpointService().toggleWatchpoint(mValue, mType);
        }
        if (mExpression != null) {
            return this.getService().getWatchpointService().toggleWatchpoint(mExpression, mType);
        }
        return null;
    }

}
