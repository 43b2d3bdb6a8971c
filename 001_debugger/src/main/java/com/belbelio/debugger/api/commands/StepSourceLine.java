/*
 * Advances one source statement, entering called functions, under the name "step". Execute calls
 * waitForTargetToStop first, then the step.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Tells the target to advance one statement, stepping into functions if necessary.
 */
public class StepSourceLine extends AbstractDebugCommand<NullObject> {

    public StepSourceLine() {
        super(true);
        setName("step");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        // The 1 is the count passed to stepSourceLine.
        this.getService().stepSourceLine(1);
        return NullObject.INSTANCE;
    }

}
