/*
 * Steps one instruction over calls, under the command name "nexti". Execute calls
 * waitForTargetToStop before asking the service to step.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Executes a single instruction, stepping over function boundaries.
 */
public class StepOver extends AbstractDebugCommand<NullObject> {

    public StepOver() {
        super(true);
        setName("nexti");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        // The 1 is the count passed to stepOver.
        this.getService().stepOver(1);
        return NullObject.INSTANCE;
    }

}
