/*
 * Steps one machine instruction. Execute first calls the service's waitForTargetToStop and only
 * then issues the step.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Tells the target to execute a single instruction.
 */
public class StepInstruction extends AbstractDebugCommand<NullObject> {

    public StepInstruction() {
        super(true);
        setName("stepi");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        // The 1 is the step count passed to the service.
        this.getService().stepInstruction(1);
        return NullObject.INSTANCE;
    }

}
