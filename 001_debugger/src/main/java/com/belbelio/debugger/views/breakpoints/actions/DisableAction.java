package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

/**
 * DisableAction - selected breakpoints
 *
 */
public class DisableAction extends Action
{
    private BreakpointPage mPage;

    /**
     * constructor for disable action
     * @param page the page holding the selected breakpoints
     */
    public DisableAction(BreakpointPage page)
    {
        super(DisableAction_LS.TITLE);
        mPage = page;
    }

    /**
     * disable breakpoints in list
     */
    public void run()
    {
        // Acts on whatever is selected on the page when run, not at construction; the page does
        // the disabling.
        mPage.setSelectedBreakpointsEnabled(false);
    }
}
