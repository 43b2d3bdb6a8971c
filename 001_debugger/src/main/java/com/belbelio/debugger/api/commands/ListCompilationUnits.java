/*
 * Command that returns the list of compilation units reported by the debug service; it takes no
 * arguments and sets no display name.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * Command to obtain a list of compilation units.
 */
public class ListCompilationUnits extends AbstractDebugCommand<List<ICompilationUnit>> {

    /**
     * Constructor.
     */
    public ListCompilationUnits() 
    {
        super(false);
    }

    @Override
    protected List<ICompilationUnit> execute() throws DebugException
    {
        // The service's list is passed back directly as the command result.
        return getService().listCompilationUnits();
    }
}
