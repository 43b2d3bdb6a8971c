package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

import java.util.List;

/**
 * Command to list all global variables in scope in the specified context.
 */
public class ListGlobals extends AbstractDebugCommand<List<UXValue>> {

    //
    //  Private data.
    //
    private IExecutionContext mContext;
    
    /**
     * Constructor.
     * 
     * @param context Context for which to list globals.
     */
    public ListGlobals(IExecutionContext context)
    {
        super(false);
        mContext = context;
    }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<UXValue> execute() throws DebugException
    {
        IDebugService service = getService();
        // Each raw global is wrapped with the context it was listed in and the current value
        // service.
        return UXValue.makeList(mContext, service.getValueService(), service.listGlobals(mContext));
    }
}
