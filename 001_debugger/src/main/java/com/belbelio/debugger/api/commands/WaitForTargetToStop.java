/*
 * Wraps the service's waitForTargetToStop as a standalone command, the same call each step command
 * here makes before stepping.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Wait for target to stop.
 */
public class WaitForTargetToStop extends AbstractDebugCommand<NullObject> {

    public WaitForTargetToStop() {
        super(true);
        setName("waitForTargetToStop");
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().waitForTargetToStop();
        return NullObject.INSTANCE;
    }

}
