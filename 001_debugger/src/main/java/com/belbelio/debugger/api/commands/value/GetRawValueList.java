/*
 * Command that reads raw bytes for several values in one value-service call, passing the engine
 * values taken from mValues and returning the list of byte arrays that call yields.
 */
package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

import java.util.List;

/**
 * Job to return the raw value for multiple named values.
 */
public class GetRawValueList extends AbstractDebugCommand<List<byte[]>> {

    private List<UXValue> mValues;

    /**
     * Constructor
     * 
     * @param values Values to read
     */
    public GetRawValueList(List<UXValue> values) {
        super(false);
        mValues = values;
        // The list is turned into an array for setArgs, so a null list fails here with a
        // NullPointerException.
        setArgs(values.toArray());
    }

    @Override
    protected List<byte[]> execute() throws DebugException {
        IValueService valueService = getService().getValueService();
        return valueService.getRawValue(UXValue.getEngineValues(mValues));
    }

}
