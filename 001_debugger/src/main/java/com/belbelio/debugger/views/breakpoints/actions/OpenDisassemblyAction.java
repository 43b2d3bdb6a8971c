/*
 * Action, labeled from OpenDisassemblyAction_LS and shown with a disassembly icon, that calls
 * openDisassembly on its breakpoint page when run.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

public class OpenDisassemblyAction extends Action {
    private BreakpointPage mPage;
    
    public OpenDisassemblyAction(BreakpointPage page) {
        super(OpenDisassemblyAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("DisassemblyView.png"));
        this.mPage = page;
    }
    
    public void run() {
        mPage.openDisassembly();
    }
}
