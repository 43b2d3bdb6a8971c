/*
 * Hosts one CodeCoveragePage per execution context and supplies the view's ID, name, default
 * message and the per-view attribute keys its pages use.
 */
package com.belbelio.debugger.views.codeCoverage;

import com.belbelio.debugger.views.common.DebuggerPagedView;

public class CodeCoverageView extends DebuggerPagedView
{

    /**
     * Returned by getViewId, so this string must match the ID the view is registered under.
     */
    public static final String ID = "com.belbelio.debugger.views.codeCoverage.CodeCoverageView"; //$NON-NLS-1$

    /**
     * The per-view attribute keys its pages use.
     */
    private static final String[] TRACE_VIEW_ATTRIBUTE_KEYS = new String[] {CodeCoveragePage.TRACE_DEPTH_KEY};

    public CodeCoverageView()
    {
        super(M_DEFAULT_MSG, CodeCoveragePage.class, "com.belbelio.debugger.ux.trace");
        setContextType(ContextType.EXECUTION_CONTEXT_ORIENTED);
    }

    @Override
    protected String getViewId()
    {
        return ID;
    }

    @Override
    protected String getViewName()
    {
        return M_NAME;
    }

    @Override
    protected String[] getPerViewAttributeKeys()
    {
        return TRACE_VIEW_ATTRIBUTE_KEYS;
    }

    /**
     * These static fields are initialized when the class loads, so they are set before the
     * constructor passes M_DEFAULT_MSG to the superclass.
     */
    private static String M_DEFAULT_MSG = CodeCoverageView_LS.DEFAULT_MSG;
    private static String M_NAME = CodeCoverageView_LS.NAME;
}
