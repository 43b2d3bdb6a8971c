package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

import java.util.List;

/**
 * Command to list all file-scoped global variables.
 */
public class ListFileScopedGlobals extends AbstractDebugCommand<List<UXValue>> {

    //
    //  Private data.
    //
    private ISourceFile mFile;
    private IExecutionContext mContext;
    
    /**
     * Constructor.
     * 
     * @param context Context for which to list globals.
     * @param file The file for which globals should be listed.
     */
    public ListFileScopedGlobals(IExecutionContext context, ISourceFile file)
    {
        super(false);
        mContext = context;
        mFile = file;
        // Only the file is recorded as an argument. The context is not.
        setArgs(file);
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<UXValue> execute() throws DebugException
    {
        IDebugService service = getService();
        // The same context scopes the lookup and is attached to each wrapped value in the returned
        // list.
        return UXValue.makeList(mContext, service.getValueService(), 
                                service.listFileScopedGlobals(mContext, mFile));
    }
}
