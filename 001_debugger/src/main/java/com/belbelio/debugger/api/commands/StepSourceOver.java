/*
 * Advances one source statement under the name "next". Execute calls waitForTargetToStop before
 * asking the service to step.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Advances one statement.
 */
public class StepSourceOver extends AbstractDebugCommand<NullObject> {

    public StepSourceOver() {
        super(true);
        setName("next");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        // The 1 is the count passed to stepSourceOver.
        this.getService().stepSourceOver(1);
        return NullObject.INSTANCE;
    }

}
