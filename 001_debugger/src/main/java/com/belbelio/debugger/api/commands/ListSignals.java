/*
 * Command that reads the list of signals known to the debug service and returns it unchanged; it
 * takes no arguments and sets no name.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.Signal;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * Gets the list of signals from the debugger. 
 */
public class ListSignals extends AbstractDebugCommand<List<Signal>> {

    /**
     * Constructor.
     */
    public ListSignals()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<Signal> execute() throws DebugException
    {
        // A single call to the debug service supplies the whole result.
        return getService().listSignals();
    }

}
