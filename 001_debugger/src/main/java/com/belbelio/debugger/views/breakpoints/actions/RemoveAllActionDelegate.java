/*
 * Workbench-window action that removes every point from the breakpoint controller of the current
 * connection. It is enabled only while a current connection exists.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RemoveAllActionDelegate implements IWorkbenchWindowActionDelegate {
    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void run(IAction action) {
        ConnectionController connectionController = ConnectionManager.getInstance().getCurrentConnection();
        // The current connection may be null here. The result is checked before use, so run does
        // nothing when no breakpoint controller is returned.
        BreakpointController breakpointController = BreakpointController.getController(connectionController);

        if (breakpointController != null) {
            breakpointController.removeAll();
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Enablement is recomputed only on selection changes, so it shows the connection state as
        // of the last selection event.
        updateEnablement(action);
    }

    @Override
    public void dispose() {
    }
    
    private void updateEnablement(IAction action) {
        ConnectionController connectionController = ConnectionManager.getInstance().getCurrentConnection();

        if (connectionController == null) {
            action.setEnabled(false);
            return;
        }
        
        action.setEnabled(true);
        return;
    }
}
