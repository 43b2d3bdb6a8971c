/*
 * Provides a workbench-window menu action that toggles skipping of all breakpoints on whatever
 * connection is current at the moment it runs. Enablement and check state are recomputed on each
 * selection change, both from the current connection's permissions and from the breakpoint model's
 * skip-all flag for that connection.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The <code>SkipAllActionDelegate</code> is the menu action that toggles skipping of all breakpoints
 * on the current connection.
 */
public class SkipAllActionDelegate
        implements IWorkbenchWindowActionDelegate
{
    public SkipAllActionDelegate()
    {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(IAction)
     */
    public void run(IAction action)
    {
        // The connection is looked up at run time rather than stored, so the toggle follows
        // whichever connection is current.
        ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
        BreakpointController skipBreakpointController = BreakpointController.getController(controller);
        // With no breakpoint controller for the connection, the click does nothing.
        if (skipBreakpointController != null)
        {
            // Passes the action's new check state as the skip-all flag. The result of the call is
            // not used here.
            skipBreakpointController.skipAllBreakpoints(action.isChecked());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Selection changes are the only point where this delegate refreshes its enabled and
        // checked state.
        updateEnablement(action);
    }

    public void dispose()
    {
    }

    private void updateEnablement(IAction action)
    {
        ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
        // A missing or disposed connection leaves the action disabled and unchecked, so no stale
        // skip-all state is shown.
        if (controller == null || controller.isDisposed())
        {
            action.setEnabled(false);
            action.setChecked(false);
        }
        else
        {
            // Only update on enabled if connection permits current thread updates
            action.setEnabled(controller.getPermissions().canUpdateCurrentThread());
            // The check mark mirrors the model's stored flag for this connection rather than the
            // last click.
            action.setChecked(ConnectionManager.getInstance().getBreakpointModel()
                    .isSkipAllBreakpoints(controller));
        }
    }

}
