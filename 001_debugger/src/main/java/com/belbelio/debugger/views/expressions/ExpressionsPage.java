package com.belbelio.debugger.views.expressions;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

/**
 * Implements the debug page that displays the expressions declared by the user.
 */
public class ExpressionsPage extends DebuggerPage
{
    /**
     * Set in createPage and cleared in dispose. dispose, setFocus and the paste methods assume it
     * is non-null.
     */
    private ExpressionsPanel mPanel;

    /** Specific refresh action for the watch view */
    private RefreshAction mRefreshAction;
    
    /** Action to enable/disable freeze mode for this page */
     private FreezeAction mFreezeAction;

    /**
     * Create a new expressions page for the specified context and parent view
     * @param context    the parent context of this view
     * @param parentView the Eclipse page container
     */
    public ExpressionsPage(UXContext context, DebuggerPagedView parentView)
    {
        super(context, parentView);
    }
    
    /**
     * @see org.eclipse.ui.part.Page#dispose()
     */
    @Override
    public void dispose()
    {
        // Dispose of the base page class
        super.dispose();
        
        // Dispose of the panel for this page
        mPanel.dispose();
        // Cleared so that a later updateActionEnablement skips the disposed panel.
        mPanel = null;
    }

    /**
     * @see com.belbelio.debugger.views.common.DebuggerPage#createPage(org.eclipse.swt.widgets.Composite )
     */
    @Override
    public void createPage(Composite parent)
    {         
        // Create the panel to be used for this page
        mPanel = new ExpressionsPanel(parent, this);
        // The panel fills its cell and takes extra space in both directions.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mPanel);
                
        // Create the actions
        createActions();
        
        // Create the menu items and the toolbar buttons
        createToolbar();
        // The menu holds only this page's refresh and freeze actions; the toolbar takes the
        // panel's actions.
        createMenuBar();
        
        // Update the action enablement
        updateActionEnablement();
        
        // Add analytics data
        AnalyticsCollector.addToCount("debugger", "create_view_expressions", 1L); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Create the actions used by the variable watch view
     */
    protected void createActions() {
        // Create the actions
        mRefreshAction = new RefreshAction(mPanel, ExpressionsPage_LS.VARIABLE_REFRESH_TOOLTIP);
        mFreezeAction = new FreezeAction(mPanel);
    }

    /**
     * Create the toolbar buttons for the debug view
     */
    private void createToolbar() {
        
        // Get the toolbar manager for this view
        IToolBarManager menu = getSite().getActionBars().getToolBarManager();
        
        // Add the toolbar items
        for (IAction action: mPanel.getToolbarActions()) {
            // The panel's actions come first, with the search button always last.
            menu.add(action);
        }
        

        // Add the search button
        menu.add(mPanel.createSearchButton());
                
        // Force an update of the toolbar control
        menu.update(true);
    }

    /**
     * Create the menu items for this page
     */
    protected void createMenuBar()
    {
        // Get the menu manager for this view
        IMenuManager menu = this.getSite().getActionBars().getMenuManager();
        
        // Add the menu items
        menu.add(mRefreshAction);
        menu.add(mFreezeAction);
                
        // Force an update of the menu control
        menu.update(true);            
    }

    /**
     * @see com.belbelio.debugger.views.common.DebuggerPage#updateActionEnablement()
     */
    @Override
    public void updateActionEnablement() {
        
        // Set the enablement of any local actions
        if (mRefreshAction != null) {
            // Null checks allow this to run before createPage or after dispose.
            mRefreshAction.updateEnablement();
        }
       
        // Set the enablement of the actions for the expressions panel
        if (mPanel != null) {
            mPanel.updateEnablement();
        }
    }

    /**
     * @see com.belbelio.debugger.views.common.DebuggerPage#setFocus()
     */
    @Override
    public void setFocus()
    {      
        // Set the focus to the panel for this page
        mPanel.getOutline().setFocus();
    }
    
    /**
     * Paste expressions into the view
     * 
     * @param contents the expressions to paste
     */
    public void pasteExpressions(NodeTransferObject[] contents)
    {         
        // Both paste methods pass straight through to the panel and need createPage to have run.
        mPanel.pasteExpressions(contents); 
    }
    
    /**
     * Paste text into the view
     * 
     * @param contents the text to paste
     */
    public void pasteText(String contents)
    {
        mPanel.pasteText(contents);
    }
}
