/*
 * Ends the current execution through the service's terminate call, under the name "quit".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Terminates current execution.
 */
public class Terminate extends AbstractDebugCommand<NullObject> {

    public Terminate() {
        // Unlike Stop, this passes false to the base constructor while also setting the async
        // flag.
        super(false);
        setAsyncCommand(true);
        setName("quit");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().terminate();
        return NullObject.INSTANCE;
    }

}
