package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.util.TupleList;

/**
 * Gets the current source file substitution paths from the connection.
 */
public class GetSubstitutePaths extends AbstractDebugCommand<TupleList<String, String>> {

    /**
     * Constructor.
     */
    public GetSubstitutePaths()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected TupleList<String, String> execute() throws DebugException
    {
        // Each tuple pairs two path strings. The list is returned exactly as the service gives it.
        return getService().getSubstitutePaths();
    }

}
