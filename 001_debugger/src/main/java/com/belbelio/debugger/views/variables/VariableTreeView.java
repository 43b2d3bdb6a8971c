/*
 * A paged debugger view for variables. It gives DebuggerPagedView its default message, the
 * VariableTreePage class used for its pages and a context string, and reports its fixed ID and a
 * localized name.
 */
package com.belbelio.debugger.views.variables;

import com.belbelio.debugger.views.common.DebuggerPagedView;

/**
 * VariableTreeView.
 */
public class VariableTreeView extends DebuggerPagedView
{
    /**
     * This ID is what getViewId returns.
     */
    public static final String ID = "debugger.view.VariableTreeView"; //$NON-NLS-1$

    /**
     * Constructor
     */
    public VariableTreeView()
    {
        super(VariableTreeView_LS.DEFAULT_MSG, VariableTreePage.class, "com.belbelio.debugger.ux.variables"); //$NON-NLS-1$
    }

    /*
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#getViewId()
     */
    @Override
    protected String getViewId()
    {
        return ID;
    }

    /*
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#getViewName()
     */
    @Override
    protected String getViewName()
    {
        return VariableTreeView_LS.NAME;
    }
}
