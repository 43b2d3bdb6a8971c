package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.types.ITypeStructure;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * A command to get the list of classes loaded to the debugger.
 */
public class ListClasses extends AbstractDebugCommand<List<ITypeStructure>> {

    
    /**
     * Constructor.
     */
    public ListClasses()
    {
        super(false);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<ITypeStructure> execute() throws DebugException
    {
        // The class list is returned as the service gives it, with no filtering.
        return getService().listClasses();
    }

}
