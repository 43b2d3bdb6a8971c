/*
 * Starts target execution. The argument string is stored, recorded as the only command argument,
 * and passed unchanged to the service's start call when the command executes.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Starts execution with the given arguments.
 */
public class Start extends AbstractDebugCommand<NullObject> {
    private String mArgs;

    public Start(String args) {
        super(true);
        mArgs = args;
        setName("start");
        setArgs(args);
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().start(mArgs);
        return NullObject.INSTANCE;
    }

}
