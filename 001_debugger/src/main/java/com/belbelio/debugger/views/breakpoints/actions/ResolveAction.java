/*
 * Resolves the point objects selected in the breakpoint page's tree. updateEnablement enables the
 * action only when a connection exists, that connection grants permission to update the current
 * thread, and at least one selected point can be resolved. run itself checks neither the
 * permission nor canResolve.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.debugger.views.breakpoints.UXPointObject;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ResolveAction extends Action {
    private BreakpointPage mPage;
    
    public ResolveAction(BreakpointPage page) {
        super(ResolveAction_LS.TITLE, null);
        
        this.mPage = page;
    }

    @Override
    public void run() {
        ConnectionController connectionController = mPage.getAnchor().getController();

        if (connectionController != null) {
            // With no controller nothing runs, and items that are not point objects are ignored.
            IStructuredSelection selection = (IStructuredSelection)mPage.getTreeViewer().getSelection();
            Iterator<?> iterator = selection.iterator();
            
            while (iterator.hasNext()) {
                Object item = iterator.next();
                
                if (item instanceof UXPointObject) {
                    ((UXPointObject)item).resolve();
                }
            }
        }
    }
    
    public void updateEnablement() {
        ConnectionController connectionController = mPage.getAnchor().getController();
        
        if ((connectionController == null) || (!connectionController.getPermissions().canUpdateCurrentThread())) {
            this.setEnabled(false);
            return;
        }
        
        IStructuredSelection selection = (IStructuredSelection)mPage.getTreeViewer().getSelection();
        Iterator<?> iterator = selection.iterator();
        
        // Stops at the first selected point whose canResolve is true, so a selection of one point
        // that cannot resolve and one that can enables the action.
        while (iterator.hasNext()) {
            Object item = iterator.next();
            
            if (item instanceof UXPointObject) {
                if (((UXPointObject)item).canResolve()) {
                    this.setEnabled(true);
                    return;
                }
            }
        }
        
        // Also reached for an empty selection.
        this.setEnabled(false);
    }
}
