/*
 * Asks the user for a condition expression for the breakpoints selected in a breakpoint page's
 * tree. run chooses a starting value and prompt, and on OK passes the entered text to the page.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action which lets the user enter a condition expression for the selected
 * breakpoints.
 */
public class SetBreakpointConditionAction extends Action {

    private BreakpointPage mPage;

    public SetBreakpointConditionAction(BreakpointPage page) {
        super(SetBreakpointConditionAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Expression.gif"));
        mPage = page;
    }

    @Override
    public void run() {
        // Stays true for a selection of zero or one item, so an empty selection still gets the
        // single-item prompt.
        boolean singleSelection = true;
        String temp = null;
        String condition = null;

        IStructuredSelection selection = (IStructuredSelection) mPage.getTreeViewer().getSelection();
        if (selection.size() > 1) {
            singleSelection = false;
        }

        // Pre-fill the dialog only when all selected breakpoints share the same condition
        Iterator<?> iter = selection.iterator();
        while (iter.hasNext()) {
            Object i = iter.next();
            // Selected items of other types do not affect the pre-filled value.
            if (!(i instanceof UXBreakpoint))
                continue;

            temp = ((UXBreakpoint) i).getCondition();
            // A null condition is replaced by the next one seen, so order matters. [null, "a>1"]
            // pre-fills a>1, while ["a>1", null] clears the value at the second item.
            if (condition == null)
                condition = temp;

            if ((condition != null) && !condition.equals(temp)) {
                condition = null;
                break;
            }
        }

        InputDialog dialog = null;
        if (singleSelection) {
            dialog = new InputDialog(mPage.getSite().getShell(), SetBreakpointConditionAction_LS.ENTER, SetBreakpointConditionAction_LS.MESSAGE_SINGLE, condition, null);
        } else {
            dialog = new InputDialog(mPage.getSite().getShell(), SetBreakpointConditionAction_LS.ENTER, SetBreakpointConditionAction_LS.MESSAGE_MULTIPLE, condition, null);
        }

        // Only OK applies the value. The entered text, even if empty, goes to the page unchanged.
        if (dialog.open() == InputDialog.OK) {
            condition = dialog.getValue();
            mPage.setSelectedBreakpointsCondition(condition);
        }
    }
}
