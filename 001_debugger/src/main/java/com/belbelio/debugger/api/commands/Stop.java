/*
 * Asks the service to stop the target, under the name "interrupt".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Explicitly request the target to stop. Runs as an asynchronous command.
 */
public class Stop extends AbstractDebugCommand<NullObject> {

    public Stop() {
        super(true);
        // The step commands in this package do not set this flag. Unlike them, execute here does
        // not call waitForTargetToStop before its service call.
        setAsyncCommand(true);
        setName("interrupt");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().stop();
        return NullObject.INSTANCE;
    }

}
