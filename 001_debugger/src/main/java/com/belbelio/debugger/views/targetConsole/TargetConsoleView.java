package com.belbelio.debugger.views.targetConsole;

import com.belbelio.debugger.control.ConnectionManager_LS;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

/**
 * This class represents the Target Console View where applications running on
 * target can send output via Pipes - these messages will be
 * displayed here.
 */
public class TargetConsoleView extends DebuggerPagedView
{

    /** Class ID */
    public static final String ID = "debugger.view.TargetConsoleView"; //$NON-NLS-1$

    /**
     * Initializes the view
     */
    public TargetConsoleView()
    {
        super(ConnectionManager_LS.NO_DEBUGGER_CONNECTED, TargetConsolePage.class,
                "com.belbelio.debugger.ux.targetConsole"); //$NON-NLS-1$
        setOpenOnClosedConnection(true);
    }

    @Override
    protected String getViewId()
    {
        // Must stay equal to ID, because showTargetConsole and TargetConsolePage look the view up
        // by that constant.
        return ID;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#getViewName()
     */
    @Override
    protected String getViewName()
    {
        return TargetConsoleView_LS.NAME;
    }

    /**
     * Find and open the existing Target Console, or create a new one if none
     * exists
     */
    public static void showTargetConsole()
    {
        // SWT widgets may only be touched on the UI thread, so the lookup runs there whatever
        // thread calls this method.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Always uses the default context, not the connection of the caller.
                UXContext context = UXContextManager.getInstance().getDefaultContext();

                /* either way, don't need return value here */
                DebuggerUtils.findAvailableView(TargetConsoleView.ID, true, 1, context, null);
            }
        });
    }
}
