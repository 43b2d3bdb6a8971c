/*
 * Command that wraps one child of a parent value: execute asks the service's value service for the
 * child at mIndex of the parent's engine value and wraps the result in a new UXValue that shares
 * the parent's context.
 */
package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

/**
 * Returns the specified child of the specified value
 */
public class GetChild extends AbstractDebugCommand<UXValue> {
    private UXValue mParent;
    private int mIndex;
    
    public GetChild(UXValue parent, int index) {
        super(false);
        mParent = parent;
        mIndex = index;
        setArgs(parent, index);
    }

    @Override
    protected UXValue execute() throws DebugException {
        IValueService valueService = getService().getValueService();
        return new UXValue(mParent.getContext(), valueService, valueService.getChild(mParent.getEngineValue(), mIndex), false);
    }

}
