package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

/**
 * Job to return the raw value for single named value.
 */
public class GetRawValue extends AbstractDebugCommand<byte[]> {

    private UXValue mValue;

    /**
     * Constructor
     * 
     * @param value Value to read
     */
    public GetRawValue(UXValue value) {
        super(false);
        mValue = value;
        
        setArgs(value);
    }
    
    @Override
    protected byte[] execute() throws DebugException {
        // Returns the value's bytes as the value service supplies them, with no display
        // formatting.
        return getService().getValueService().getRawValue(mValue.getEngineValue());
    }

}
