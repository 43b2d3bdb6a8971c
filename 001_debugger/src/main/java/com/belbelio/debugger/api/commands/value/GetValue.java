package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

/**
 * Job to return the displayed value of a single named value.
 */
public class GetValue extends AbstractDebugCommand<String> {

    private UXValue mValue;

    /**
     * Constructor
     * 
     * @param value Value to display
     */
    public GetValue(UXValue value) {
        super(false);
        mValue = value;
        setArgs(value);
    }

    @Override
    protected String execute() throws DebugException {
        // Formatted in the value's own execution context. GetValueList instead takes a context
        // from its caller.
        return getService().getValueService().getValue(mValue.getContext(), mValue.getEngineValue());
    }

}
