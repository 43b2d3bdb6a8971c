package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Handles search requests in the trace view.
 */
public class SearchAction extends Action {

    /**
     * Creates an instance.
     *
     * @param panel panel
     * @param next <code>true</code> if a forward search is requested,
     *        <code>false</code> otherwise
     */
    public SearchAction(TracePanel panel, boolean next)
    {
        // The direction picks both the label and the icon, so one class serves both the next and
        // the previous button.
        super(next ? SearchAction_LS.NEXT : SearchAction_LS.PREVIOUS,
              DebuggerPlugin.getImageDescriptor(next ? "SearchNext.gif" : //$NON-NLS-1$
                                                       "SearchPrevious.gif")); //$NON-NLS-1$
        mPanel = panel;
        mNext  = next;
    }

    /**
     * Runs the action.
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run ()
    {
        // The panel does the search. This action only passes the direction fixed at construction.
        mPanel.search(mNext);
    }

    private TracePanel mPanel;
    private boolean    mNext;
}
