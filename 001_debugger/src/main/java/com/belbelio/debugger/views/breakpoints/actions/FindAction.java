package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

/**
 * FindAction for a breakpoint will open the source file at the relevant
 * location
 *
 */
public class FindAction extends Action
{
    private BreakpointPage mPage;

    public FindAction(BreakpointPage page)
    {
        super(FindAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("GotoFile.gif"));      // NLS
        mPage = page;
    }

    @Override
    public void run()
    {
        // The page opens an editor for each selected breakpoint; the selection is read at run
        // time.
        mPage.openEditorsForSelectedBreakpoints();
    }
}
