/*
 * Action, labeled from OpenMemoryAction_LS and shown with a memory icon, that calls openMemory on
 * its breakpoint page when run.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

public class OpenMemoryAction extends Action {
    private BreakpointPage mPage;
    
    public OpenMemoryAction(BreakpointPage page) {
        super(OpenMemoryAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("MemoryView.png"));
        
        this.mPage = page;
    }
    
    @Override
    public void run() {
        mPage.openMemory();
    }
}
