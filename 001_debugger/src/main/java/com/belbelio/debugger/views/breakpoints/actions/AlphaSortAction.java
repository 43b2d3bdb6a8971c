package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.BreakpointPage;

import org.eclipse.jface.action.Action;

/**
 * AlphaSortAction shows the breakpoints in alphabetical order when the check
 * is enabled.
 *
 */
public class AlphaSortAction extends Action
{
    private BreakpointPage  mPage;

    /**
     * if the button is pushed again without having been unchecked
     * it is reinstated
     */
    @Override
    public void run()
    {
        // Clicking a check-box action flips its state before run, so a checked state here means
        // this click turned alphabetical sorting on.
        if (isChecked())
        {
            mPage.setAlphaSort();
        }
        else
        {
            // Clicking an already checked box unchecks it; re-check it so sorting stays on.
            setChecked(true);
        }
    }

    /**
     * constructor for AlphaSortAction
     * @param view the page whose breakpoints are sorted
     */
    public AlphaSortAction(BreakpointPage view)
    {
        super(AlphaSortAction_LS.TITLE, Action.AS_CHECK_BOX);
        mPage = view;
        // Starts matching the page's current mode.
        setChecked(mPage.isAlphaSort());
    }

}
