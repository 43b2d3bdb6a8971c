/*
 * Builds the memory page of a paged debugger view. A wrapper stacks an address control panel, a
 * divider and the MemoryPanel; actions bound to that panel are then created and added to the
 * view's toolbar and menu. createPage must run before setFocus, search or getMemoryPanel are used,
 * because the panel and actions exist only after it. A TimedRefresh drives periodic refreshes of
 * the panel and is disposed with its action in dispose.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.TimedRefresh;
import com.belbelio.debugger.views.common.ByteOrderMenu;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.common.SearchAction;
import com.belbelio.debugger.views.common.SearchAction_LS;
import com.belbelio.debugger.views.common.TimedRefreshAction;
import com.belbelio.debugger.views.disassembly.ClearHistoryAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.widget.Divider;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MemoryPage extends DebuggerPage {

    /**
     * Key under which SearchAction keeps this page's search categories.
     */
    private static final String DEFAULT_SEARCH_CATEGORY_KEY = "MEMORY_SEARCH_CATEGORIES";

    private Composite mWrapper;
    private MemoryPanel mMemoryPanel;

    private RefreshAction mRefreshAction;
    private FreezeAction mFreezeAction;
    private DataSizeAction mDataSizeAction;
    private DataFormatAction mDataFormatAction;
    private ShowCharsAction mShowCharsAction;
    private ToolTipAction mTooltipAction;
    private ClearHistoryAction mClearHistoryAction;
    private MemoryControlPanel mcp;
    private SearchAction mSearchAction;
    private ImportMemoryAction mImportMemoryAction;
    private ExportMemoryAction mExportMemoryAction;
    private FillMemoryAction mFillMemoryAction;
    private ByteOrderMenu mByteOrderMenu;
    private TimedRefresh mTimedRefresh;
    private TimedRefreshAction mTimedRefreshAction;

    public MemoryPage(UXContext anchor, DebuggerPagedView view) {
        super(anchor, view);
    }

    /**
     * The panel reference is dropped before the superclass dispose and the wrapper after it. The
     * timed refresh and its action are disposed only if createPage created them.
     */
    @Override
    public void dispose() {
        mMemoryPanel = null;
        super.dispose();
        mWrapper = null;

        if (mTimedRefresh != null) {
            mTimedRefresh.dispose();
            mTimedRefreshAction.dispose();
            mTimedRefresh = null;
        }
    }

    @Override
    public void createPage(Composite parent) {
        mWrapper = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mWrapper);
        // Zero spacing stacks the control panel, divider and memory panel with no gaps.
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(mWrapper);

        mcp = new MemoryControlPanel(mWrapper, getAnchor());
        // Registers the control panel's global action handlers in the view's action bars.
        mcp.initializeGlobalActionHandler(getView().getViewSite().getActionBars());
        // The control panel grabs width only, while the memory panel grabs both directions and
        // takes the remaining height.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mcp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(new Divider(mWrapper, false));

        mMemoryPanel = new MemoryPanel(mWrapper, getAnchor().getController(), mcp, this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mMemoryPanel);

        // Needs the panel, and must exist before createActions, because TimedRefreshAction wraps
        // it.
        mTimedRefresh = new TimedRefresh(mMemoryPanel);

        // Actions are created before the toolbar and menu add them, and enablement is set last,
        // once the refresh action exists.
        createActions();
        createToolbar();
        createMenuBar();
        updateActionEnablement();

        // Counts one memory view creation under the debugger category.
        AnalyticsCollector.addToCount("debugger", "create_view_memory", 1L);
    }

    protected void createActions() {
        mImportMemoryAction = new ImportMemoryAction(mMemoryPanel);
        mExportMemoryAction = new ExportMemoryAction(mMemoryPanel);
        mFillMemoryAction = new FillMemoryAction(mMemoryPanel);
        mRefreshAction = new RefreshAction(mMemoryPanel, MemoryPage_LS.REFRESH_TOOLTIP);
        mFreezeAction = new FreezeAction(mMemoryPanel);
        mDataSizeAction = new DataSizeAction(mMemoryPanel);
        mDataFormatAction = new DataFormatAction(mMemoryPanel);
        mShowCharsAction = new ShowCharsAction(mMemoryPanel);
        mTooltipAction = new ToolTipAction(mMemoryPanel);
        // Clear history works on the control panel's address tracker, while search uses the
        // panel's tracker field.
        mClearHistoryAction = new ClearHistoryAction(MemoryPage_LS.CLEAR_HISTORY_ACTION, mcp.getAddressTracker());
        mSearchAction = new SearchAction(mMemoryPanel.mAddressTracker, getAnchor().getController(),
            MemoryPage_LS.SEARCH_TITLE, DEFAULT_SEARCH_CATEGORY_KEY, SearchAction_LS.CATEGORY_SYMBOLS_DATA);
        mByteOrderMenu = new ByteOrderMenu();
        // The byte order menu reads and sets the order through the panel, and its BE8 option is
        // turned off.
        mByteOrderMenu.setByteOrderProvider(mMemoryPanel);
        mByteOrderMenu.setBE8Support(false);
        mTimedRefreshAction = new TimedRefreshAction(mTimedRefresh);
    }

    private void createToolbar() {
        IToolBarManager menu = getSite().getActionBars().getToolBarManager();
        menu.add(mTimedRefreshAction);
        menu.add(mDataSizeAction);
        menu.add(mDataFormatAction);
        menu.add(mShowCharsAction);
        menu.add(mSearchAction);
        // Forces the toolbar to rebuild with the added items.
        menu.update(true);
    }

    protected void createMenuBar() {
        IMenuManager menu = getSite().getActionBars().getMenuManager();
        menu.add(mTooltipAction);
        menu.add(mByteOrderMenu.createMenuManager());
        menu.add(new Separator());
        menu.add(mClearHistoryAction);
        menu.add(new Separator());
        menu.add(mImportMemoryAction);
        menu.add(mExportMemoryAction);
        menu.add(mFillMemoryAction);
        menu.add(new Separator());
        menu.add(mRefreshAction);
        menu.add(mFreezeAction);
        menu.update(true);
    }

    @Override
    public void updateActionEnablement() {
        // Guards against calls made before createPage has created the actions.
        if (mRefreshAction != null) {
            mRefreshAction.updateEnablement();
        }
    }

    @Override
    public void setFocus() {
        // Requires createPage to have run, since the panel is created there.
        mMemoryPanel.setFocus();
    }

    public MemoryPanel getMemoryPanel() {
        return mMemoryPanel;
    }

    public void search() {
        mSearchAction.search();
    }

    public void updateByteOrder() {
        // Does nothing before createPage has created the menu.
        if (mByteOrderMenu != null) {
            mByteOrderMenu.update();
        }
    }

}
