/*
 * Command that asks the disassembly service for its instruction sets and returns that list; it has
 * no constructor arguments and no display name.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * Lists instruction sets from the engine.
 */
public class ListInstructionSets extends AbstractDebugCommand<List<IInstructionSet>> {

    /**
     * Constructor.
     */
    public ListInstructionSets()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<IInstructionSet> execute() throws DebugException
    {
        // Passes null as the only argument to listInstructionSets; what null selects is decided by
        // the disassembly service, not here.
        return getService().getDisassembleService().listInstructionSets(null);
    }
}
