/*
 * Builds the target page: a TargetPanel that fills the page's parent and a refresh button on the
 * page's toolbar, and it records one analytics count each time a page is created.
 */
package com.belbelio.debugger.views.target;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;

/** A page containing the target panel */
public class TargetPage extends DebuggerPage
{   
    private RefreshAction mRefreshAction;

    public TargetPage(UXContext context, DebuggerPagedView pagedView)
    {
        super(context, pagedView);
    }

    @Override
    public void createPage(Composite parent)
    {
        // The panel grabs extra space in both directions so it fills the page's grid cell.
        TargetPanel mainPanel = new TargetPanel(parent, this);
	    GridDataFactory.fillDefaults().grab(true, true).applyTo(mainPanel);
	    
	    IPageSite pageSite = getSite();
	    IActionBars actionBars = pageSite.getActionBars();
	    IToolBarManager toolbarManager = actionBars.getToolBarManager();
	    
	    // The panel, which implements IRefresher, is the object the toolbar action acts on.
	    mRefreshAction = new RefreshAction(mainPanel, TargetPage_LS.TARGET_REFRESH_TOOLTIP);
	    toolbarManager.add(mRefreshAction);
	    // Forcing the toolbar update and then updating the action bars makes the new button appear
	    // without waiting for another change.
	    toolbarManager.update(true);
	    actionBars.updateActionBars();
	    
	    AnalyticsCollector.addToCount("debugger", "create_view_target", 1L); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void updateActionEnablement()
    {
         
    }

}
