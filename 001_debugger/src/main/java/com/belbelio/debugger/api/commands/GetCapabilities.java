package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * A command to get the capabilities tree from the debugger.
 */
public class GetCapabilities extends AbstractDebugCommand<ICapabilitiesTree> {

   
    /**
     * Constructor.
     */
    public GetCapabilities()
    {
        super(false);
        setName("get capabilities");
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected ICapabilitiesTree execute() throws DebugException
    {
        // The service's capabilities tree is returned directly, with no filtering in this command.
        return getService().getCapabilities();
    }

}
