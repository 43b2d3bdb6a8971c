/*
 * Runs until the selected frame returns, under the command name "finish". Execute calls
 * waitForTargetToStop before the step request.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Execute until selected stack frame returns.
 */
public class StepOut extends AbstractDebugCommand<NullObject> {

    public StepOut() {
        super(true);
        setName("finish");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        // The 1 is the count passed to stepOut.
        this.getService().stepOut(1);
        return NullObject.INSTANCE;
    }

}
