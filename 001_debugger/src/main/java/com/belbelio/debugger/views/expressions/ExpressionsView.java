package com.belbelio.debugger.views.expressions;

import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.PageBookViewPage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the view used to display expressions; each view has an associated
 * expressions page that handles the expression data.
 */
public class ExpressionsView extends DebuggerPagedView {

    // ID of this view
    public static final String ID = "debugger.view.ExpressionsView";

    /**
     * Create a new view to display the expressions for a connection
     */
    public ExpressionsView() {
        // The base view gets the default message, the page class created for each connection, and
        // an identifier string.
        super(ExpressionsView_LS.DEFAULT_MSG, ExpressionsPage.class, "com.belbelio.debugger.ux.expressions");
    }

    /*
     * @see com.belbelio.debugger.views.common.DebuggerPagedView#dispose()
     */
    @Override
    public void dispose() {
        
        // Check whether the workbench is closing. If so, retain this view's settings;
        // otherwise, delete them.
        if (!PlatformUI.getWorkbench().isClosing()) {
            try {
                String secondaryID = this.getViewSite().getSecondaryId();
                
                // A view without a secondary ID stores nothing under it, so there is nothing to
                // delete.
                if (secondaryID != null) {
                    // Setting null removes both the attribute keyed by the secondary ID and its
                    // ".ExpressionTypes" companion, from the connection each page saved them in.
                    for (PageBookViewPage<UXContext> page : getPages()) {
                        ConfigurationData data = page.getAnchor().getController().getConfigurationData();
                        data.setAttribute(secondaryID, (String)null);
                        data.setAttribute(secondaryID + ".ExpressionTypes", (String)null);
                    }
                }
            } catch (CoreException e) {
                // The failure is logged and disposal still continues.
                DebuggerPlugin.log(e);
            }
        }
        
        // Dispose of the base class
        super.dispose();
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
        return ExpressionsView_LS.NAME;
    }
}
