/*
 * Check-box action whose initial checked state mirrors the page's ordered-sort setting.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

/**
 * Switches the breakpoint page to ordered sorting; the action
 * cannot be unchecked directly
 */

public class OrderedSortAction extends Action {
    private BreakpointPage mPage;
    
    public OrderedSortAction(BreakpointPage view) {
        super(OrderedSortAction_LS.TITLE, Action.AS_CHECK_BOX);
        this.mPage = view;
        
        this.setChecked(mPage.isOrderedSort());
    }

    @Override
    public void run() {
        // JFace flips a check-box action's state before calling run. A click that checks it
        // applies ordered sorting; a click that unchecks it is undone by checking it again.
        if (this.isChecked()) {
            mPage.setOrderedSort();
        }
        else {
            this.setChecked(true);
        }
    }
}
