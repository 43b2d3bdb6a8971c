package com.belbelio.debugger.views.trace;

import org.eclipse.jface.action.Action;

/**
 * Raw Dump Menu Item
 *
 */

public class TraceRawDumpAction extends Action
{
    /**
     * The trace page panel
     */
    private TracePage mPage;

    /**
     * Constuctor.
     *
     * @param tracePage the trace page
     */
    public TraceRawDumpAction(TracePage tracePage)
    {
        super(TraceRawDumpAction_LS.TITLE);
        mPage = tracePage;
    }

    /**
     * Run the Raw Dump Action.
     */
    @Override
    public void run()
    {
        // A new dialog is built on each run, so no dialog state carries over between invocations.
        RawTraceExportDialog dlg = new RawTraceExportDialog(mPage);
        dlg.open();
    }
}
