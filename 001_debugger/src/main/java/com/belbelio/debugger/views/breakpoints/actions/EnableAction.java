/*
 * Enables the breakpoints selected in the given page by calling
 * setSelectedBreakpointsEnabled(true) on it. The page is fixed at construction and the label comes
 * from EnableAction_LS.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

/**
 * EnableAction - selected breakpoints
 *
 */
public class EnableAction extends Action
{
    private BreakpointPage mPage;

    public EnableAction(BreakpointPage page)
    {
        super(EnableAction_LS.TITLE);
        mPage = page;
    }

    /**
     * enable currently selected breakpoints
     */
    public void run()
    {
        mPage.setSelectedBreakpointsEnabled(true);
    }

}
