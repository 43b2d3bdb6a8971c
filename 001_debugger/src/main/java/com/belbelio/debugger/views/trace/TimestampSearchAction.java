package com.belbelio.debugger.views.trace;

import org.eclipse.jface.action.Action;

/**
 * Handles timestamp search requests in the trace view.
 */
public class TimestampSearchAction extends Action {

    /**
     * Creates an instance.
     *
     * @param tracePage page
     */
    public TimestampSearchAction(TracePage tracePage)
    {
        // The label is read once here. The page owns the timestamp dialog and its handling.
        super(TimestampSearchAction_LS.TITLE);
        mPage = tracePage;
    }

    /**
     * Runs the action.
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run ()
    {
        mPage.searchByTimestampDialog();
    }

    private TracePage mPage;
}
