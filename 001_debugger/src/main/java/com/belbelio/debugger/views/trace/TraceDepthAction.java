package com.belbelio.debugger.views.trace;

import org.eclipse.jface.action.Action;

/**
 * Set the trace depth for the current trace capture source.
 */
public class TraceDepthAction extends Action {

    /**
     * Creates an instance.
     *
     * @param tracePage page
     */
    public TraceDepthAction(TracePage tracePage)
    {
        super(TraceDepthAction_LS.TITLE);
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
        // A new dialog is created on every run, and nothing is kept between runs.
        final TraceDepthDialog dialog = new TraceDepthDialog(mPage);
        dialog.open();
    }

    private TracePage mPage;
}
