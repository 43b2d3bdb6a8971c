package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.common.outline.SearchButton;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * This {@link DebuggerPage} will display all the functions found in the symbol file in the
 * debugger.
 */
public class FunctionsPage extends DebuggerPage
{

    /***
     * The "panel" containing our function symbols.
     */
    private FunctionsPanel mPanel;

    /** Refresh action. */
    private RefreshAction mRefreshAction;

    /** Freeze action. */
    private FreezeAction mFreezeAction;

    /** Search action. */
    private SearchButton mSearchAction;

    /**
     * Filter entry for the drop-down menu, built in createActions.
     */
    private FilterAction mFilterAction;

    /**
     * Constructor.
     * 
     * @param a_context - The current {@link UXContext} for this page.
     * @param a_view - The {@link DebuggerPagedView} that corresponds to this page.
     */
    public FunctionsPage(UXContext a_context, DebuggerPagedView a_view)
    {
        super(a_context, a_view);
    }

    @Override
    public void dispose()
    {
        // Filter clearing is skipped while the workbench shuts down. Only secondary views, those
        // with a non-null secondary id, clear it.
        if (!PlatformUI.getWorkbench().isClosing())
        {
            // If the secondary view id is not null, then this is a secondary view of
            // symbols. Remove its filter.
            String secondaryId = getView().getViewSite().getSecondaryId();
            if (secondaryId != null)
            {
                // mPanel must already exist here, so dispose expects createPage to have run.
                mPanel.clearFilter();
            }
        }

        // Dispose of parent.
        super.dispose();

        // Dispose of the panel.
        mPanel.dispose();
        // After disposal, the null panel makes updateActionEnablement skip the panel, and getPanel
        // returns null.
        mPanel = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.views.common.DebuggerPage#createPage(org.eclipse.swt.widgets.
     * Composite)
     */
    @Override
    public void createPage(Composite a_parent)
    {
        // Create our panel.
        mPanel = new FunctionsPanel(a_parent, this);

        // Ensure that the layout is set properly initially.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mPanel);

        // Create the actions.
        createActions();

        // Creates the toolbar icons for this view.
        createToolbar();

        // Creates the dropdown menu items.
        createMenuBar();

        // Updates the action enablement.
        updateActionEnablement();

        // Adds one to the view-creation tally each time a page is built.
        AnalyticsCollector.addToCount("debugger", //$NON-NLS-1$
            "create_view_functions", 1); //$NON-NLS-1$
    }

    /***
     * Creates actions that will be added to the toolbar and drop-down menu.
     */
    protected void createActions()
    {
        // Every action is bound to mPanel, so this must run after createPage has created the
        // panel.
        mRefreshAction = new RefreshAction(mPanel,
            FunctionsPage_LS.REFRESH_TOOLTIP);
        mFreezeAction = new FreezeAction(mPanel);
        mSearchAction = new SearchButton(mPanel);
        mFilterAction = new FilterAction(mPanel);
    }

    /***
     * Creates the toolbar icons for this view.
     */
    private void createToolbar()
    {
        // The actions must already exist. Search is the only toolbar item; the rest go in the
        // drop-down menu.
        IToolBarManager menu = getSite().getActionBars().getToolBarManager();

        menu.add(mSearchAction);

        // Updates the menu.
        menu.update(true);
    }

    /***
     * Creates the drop-down menu for this view.
     */
    protected void createMenuBar()
    {
        IMenuManager menu = getSite().getActionBars().getMenuManager();

        menu.add(mRefreshAction);
        menu.add(mFreezeAction);

        // The named separator groups the filter action under "Filters".
        menu.add(new Separator("Filters")); //$NON-NLS-1$
        menu.add(mFilterAction);

        // Updates the menu.
        menu.update(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.views.common.DebuggerPage#updateActionEnablement()
     */
    @Override
    public void updateActionEnablement()
    {
        // Updates the action buttons.
        if (mRefreshAction != null)
        {
            mRefreshAction.updateEnablement();
        }

        // These guards let this run before createPage or after dispose. Search is enabled only
        // while the panel holds data.
        if (mSearchAction != null && mPanel != null)
        {
            mSearchAction.setEnabled(mPanel.hasData());
        }

        if (mPanel != null)
        {
            mPanel.updateEnablement();
        }
    }

    /***
     * Get the panel associated with this page.
     * 
     * @return FunctionsPanel The panel associated with this page.
     */
    public FunctionsPanel getPanel()
    {
        return mPanel;
    }
}
