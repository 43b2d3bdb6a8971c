package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

import java.util.List;

/**
 * Job to return the displayed value of multiple named values.
 */
public class GetValueList extends AbstractDebugCommand<List<String>> {

    private List<UXValue> mValues;
    /**
     * This one context is applied to every value, whatever context each UXValue carries.
     */
    private IExecutionContext mContext;

    /**
     * Constructor
     * 
     * @param context Context to evaluate values
     * @param values Values to display
     */
    public GetValueList(IExecutionContext context, List<UXValue> values) {
        super(false);
        mContext = context;
        mValues = values;
        // Only the values are recorded as arguments; the context is not.
        setArgs(values.toArray());
    }

    @Override
    protected List<String> execute() throws DebugException {
        return getService().getValueService().getValue(mContext, UXValue.getEngineValues(mValues));
    }

}
