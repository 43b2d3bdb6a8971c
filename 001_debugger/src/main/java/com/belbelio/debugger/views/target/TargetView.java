package com.belbelio.debugger.views.target;

import com.belbelio.debugger.views.common.DebuggerPagedView;

/**
 * This is the actual Target view implementation. It extends from the
 * DebuggerPagedView and extends some of the functionality to be unique.  
 */
public class TargetView extends DebuggerPagedView
{
    /** the view ID */
    public static final String ID = "debugger.view.TargetView"; //$NON-NLS-1$

    /**
     * Constructs a new target view.
     */
    public TargetView()
    {
        // TargetPage is the page class this view hosts. DEFAULT_MSG falls back to a warning string
        // if its key is missing.
        super(TargetView_LS.DEFAULT_MSG, TargetPage.class, "com.belbelio.debugger.ux.target"); //$NON-NLS-1$
    }

    /**
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#getViewId()
     */
    @Override
    protected String getViewId()
    {
        // Returns the public ID constant, so the two cannot drift apart.
        return ID;
    }

    /**
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#getViewName()
     */
    @Override
    protected String getViewName()
    {
        return TargetView_LS.NAME;
    }

}
