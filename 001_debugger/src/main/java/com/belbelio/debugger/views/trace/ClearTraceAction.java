package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * This action clears the Trace view
 */
public class ClearTraceAction extends Action
{
    private TracePage mPage;

    /**
     * This constructor configures the action. It accepts the tab in which
     * the clear action is to be performed.
     *
     * @param tracePage page
     */
    public ClearTraceAction(TracePage tracePage)
    {
        super(ClearTraceAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("ClearConsole.png")); //$NON-NLS-1$
        mPage = tracePage;
    }

    /**
     * Run the action
     */
    @Override
    public void run()
    {
        // Delegates to the page given at construction; the action holds no trace state itself.
        mPage.clearTrace();
    }
}
