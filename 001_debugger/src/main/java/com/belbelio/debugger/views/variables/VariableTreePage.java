/*
 * A debugger page that hosts a VariableTreePanel inside a DebuggerPagedView. createPage builds the
 * panel to fill the parent and then creates, in order, the actions, the toolbar, the menu and the
 * action enablement. This order matters because the actions and the search button come from the
 * panel, and the toolbar and menu add what the earlier steps made. dispose releases the panel and
 * clears the field.
 */
package com.belbelio.debugger.views.variables;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

/**
 * VariableTreePage.
 */
public class VariableTreePage extends DebuggerPage
{
    /**
     * Set by createPage and set back to null by dispose. The actions also refer to this panel.
     */
    private VariableTreePanel mPanel;
    private RefreshAction mRefreshAction;
    private FreezeAction mFreezeAction;

    /**
     * Constructor
     *
     * @param anchor
     *            The UXContext to anchor onto
     * @param view
     *            The DebuggerPagedView
     */
    public VariableTreePage(UXContext anchor, DebuggerPagedView view)
    {
        super(anchor, view);
    }

    /*
     * @see com.belbelio.debugger.views.common.DebuggerPage#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();

        // dispose requires createPage to have run first, since it calls the panel without a null
        // check.
        mPanel.dispose();
        mPanel = null;
    }

    /*
     * @see com.belbelio.debugger.views.common.DebuggerPage#createPage(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPage(Composite parent)
    {
        mPanel = new VariableTreePanel(parent, this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mPanel);

        // The actions must exist before createMenuBar adds them, and updateActionEnablement needs
        // both the panel and the actions.
        createActions();
        createToolbar();
        createMenuBar();
        updateActionEnablement();

        //Analytics
        AnalyticsCollector.addToCount("debugger","create_view_variables",1L); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Create actions for this view.
     *
     * @see com.belbelio.debugger.views.common.DebuggerPage#createActions()
     */
    protected void createActions()
    {
        // Both actions act on the panel, so they can only be made after it exists.
        mRefreshAction = new RefreshAction(mPanel, VariableTreePage_LS.VARIABLE_REFRESH_TOOLTIP);
        mFreezeAction = new FreezeAction(mPanel);
    }

    /**
     * Create a tool bar for the view
     */
    private void createToolbar()
    {
        IToolBarManager menu = getSite().getActionBars().getToolBarManager();

        // Add the search button
        menu.add(mPanel.createSearchButton());

        // Passing true forces the toolbar to rebuild, so the newly added search button is shown.
        menu.update(true);
    }

    /**
     * Create a menu bar for the view.
     *
     * @see com.belbelio.debugger.views.common.DebuggerPage#createMenuBar()
     */
    protected void createMenuBar()
    {
        IMenuManager menu = getSite().getActionBars().getMenuManager();
        menu.add(mRefreshAction);
        menu.add(mFreezeAction);
        menu.update(true);
    }

    /**
     * Update the enablement of the views menu actions.
     *
     * @see com.belbelio.debugger.views.common.DebuggerPage#updateActionEnablement()
     */
    @Override
    public void updateActionEnablement()
    {
        // The null checks let this run before createPage or after dispose without failing.
        // VariableTreePanel.setFrozen also calls it.
        if (mRefreshAction != null)
            mRefreshAction.updateEnablement();

        if (mPanel != null)
            mPanel.updateEnablement();
    }
}
