/*
 * Command that asks the value service to write the expression mExpr into the target value,
 * returning the shared NullObject because nothing is produced.
 */
package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class Write extends AbstractDebugCommand<NullObject>
{
    private IValue mTarget;
    private String mExpr;

    public Write(IValue target, String expr) {
        // Passes true where the value-reading commands pass false, and sets no args.
        super(true);
        mTarget = target;
        mExpr = expr;
    }

    @Override
    protected NullObject execute() throws DebugException {
        getService().getValueService().writeExpr(mTarget, mExpr);
        return NullObject.INSTANCE;
    }
}
