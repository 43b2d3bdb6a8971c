/*
 * Shows the functions of a connected debug target as outline rows. It reloads them through
 * FunctionLoader when refreshed or when its own controller reports an image or dynamic-object
 * change. fetchData passes the current FunctionFilter to the loader and keeps an included/total
 * count in mStatus, which writeStatus posts to the view's status line on the UI thread. The filter
 * is stored in the controller's configuration data under the page's view ID, so it is loaded
 * before the first reload. Rows can also be searched by name, copied to the clipboard, toggled as
 * breakpoints, or selected by address from a background thread.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.events.DynamicObjectLoadedEvent;
import com.belbelio.debug.core.interfaces.events.DynamicObjectUnloadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageChangedEvent;
import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debugger.api.events.IDynamicLibraryLoadedEventListener;
import com.belbelio.debugger.api.events.IDynamicLibraryUnloadedEventListener;
import com.belbelio.debugger.api.events.IImageChangedEventListener;
import com.belbelio.debugger.api.events.IImageLoadedEventListener;
import com.belbelio.debugger.api.events.IImageUnloadedEventListener;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.model.SearchItem;
import com.belbelio.debugger.model.SearchItemList;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.outline.ISearcher;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.debugger.views.common.outline.SearchDialog;
import com.belbelio.debugger.views.symbols.SymbolRow;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

public class FunctionsPanel extends NodePanel
        implements IRefresher, IImageChangedEventListener, IImageLoadedEventListener, IImageUnloadedEventListener,
        IDynamicLibraryLoadedEventListener, IDynamicLibraryUnloadedEventListener, ISearcher, IFilterable
{
    /**
     * Last status text built by fetchData; it stays null until the first fetch, and writeStatus
     * posts nothing while it is null.
     */
    String mStatus;

    /**
     * The constructor replaces this with loadFilter's result, which is null when the page has no
     * view ID; a null filter makes fetchData return no rows and leaves the status untouched.
     */
    private FunctionFilter   mFilter = FunctionFilter.DEFAULT_FILTER;

    public FunctionsPanel(Composite aParent, DebuggerPage aPage)
    {
        super(aParent, aPage);
        initialize(FunctionColumns.values(), FunctionColumns.SIZE, FunctionColumns.BASE_ADDRESS, FunctionColumns.MANGLED_NAME);
        setup(aPage.getViewID());
        // The filter has to be in place before updateData, because fetchData reads mFilter to
        // decide what to load.
        mFilter = loadFilter();
        updateData();
    }

    @Override
    public boolean setFocus()
    {
        // Reposting the stored status on focus puts this panel's row count back on the view's
        // status line.
        writeStatus();
        return super.getOutline().setFocus();
    }

    @Override
    public void keyPressed(KeyEvent anEvent)
    {
        // Ctrl+F opens the search dialog
        if (anEvent.keyCode == 'f' && anEvent.stateMask == SWT.CTRL) {
            search();
            return;
        }
        // Other keys go to the inherited handling, and so does F pressed with any modifiers other
        // than Ctrl alone, since the stateMask test is an exact comparison.
        super.keyPressed(anEvent);
    }

    @Override
    protected String getNodeStateTag()
    {
        return FunctionsPanel_LS.NODE_STATE_TAG;
    }

    @Override
    protected int getNameColumnID()
    {
        // Column IDs are enum ordinals, so reordering FunctionColumns changes which column serves
        // as the name column and which as the value column below.
        return FunctionColumns.NAME.ordinal();
    }

    @Override
    protected int getValueColumnID()
    {
        return FunctionColumns.START_ADDRESS.ordinal();
    }

    @Override
    public void doARefresh()
    {
        updateData();
    }

    @Override
    public boolean canRefresh()
    {
        // Refresh follows the same rule as enablement, which here means only while the controller
        // is connected.
        return shouldBeEnabled(getPage().getAnchor().getController().getPermissions());
    }

    @Override
    protected Row[] fetchData()
    {
        if (mFilter == null)
            return null;

        // The status fills the format with the included and total counts; for example, 40 of 1200
        // rows passing the filter supplies 40 and 1200, and MessageFormat applies locale number
        // formatting such as grouping. A null result from the loader selects the no-rows message
        // instead.
        FilteredFunctions filtered = FunctionLoader.updateFromEngine(getPage().getAnchor(), mFilter);
        if (filtered != null)
            mStatus = MessageFormat.format(FunctionsPanel_LS.STATUS_LINE_ROWS, filtered.getIncludedRowCount(), filtered.getTotalRows());
        else
            mStatus = FunctionsPanel_LS.STATUS_LINE_NOROWS;
        // writeStatus moves the status update onto the UI thread itself, so this call does not
        // depend on which thread fetchData runs on.
        writeStatus();
        if (filtered != null)
            return filtered.getRows().toArray(new Row[filtered.getIncludedRowCount()]);
        else
            return null;
    }

    /**
     * Returns quietly when there is no status yet or when the page, its view or the view site is
     * missing. The runnable reads mStatus when it runs, so if another fetch overwrites the field
     * first, the newer text is shown.
     */
    private void writeStatus()
    {
        if (mStatus == null) return;
        final DebuggerPage page = getPage();
        if (page == null) return;
        final DebuggerPagedView dpView = page.getView();
        if (dpView == null) return;
        final IViewSite site = dpView.getViewSite();
        if (site == null) return;
        UITask.callOnUIThread(new Runnable() {
            public void run()
            {
                site.getActionBars().getStatusLineManager().setMessage(DebuggerPlugin.getImage("Function.png"), mStatus);
            }
        });
    }

    @Override
    public String getPanelTypeName()
    {
        return FunctionsPanel_LS.PANEL_TYPE_NAME;
    }

    public void editorChanged(Outline anOutline)
    {
    }

    public void updateEnablement()
    {
    }
    
    /**
     * Each image and dynamic-object handler in this group drops events whose controller is not
     * this panel's own, then reloads every row through updateData.
     */
    public void observeEvent(ConnectionController aController, ImageChangedEvent aChangeEvent)
    {
        if (aController != getController()) return;
        updateData();
    }

    public void observeEvent(ConnectionController aController, DynamicObjectLoadedEvent aChangeEvent)
    {
        if (aController != getController()) return;
        updateData();
    }

    public void observeEvent(ConnectionController aController, DynamicObjectUnloadedEvent aChangeEvent)
    {
        if (aController != getController()) return;
        updateData();
    }

    public void observeEvent(ConnectionController aController, ImageLoadedEvent aChangeEvent)
    {
        if (aController != getController()) return;
        updateData();
    }
    
    public void observeEvent(ConnectionController aController, ImageUnloadedEvent aChangeEvent)
    {
        if (aController != getController()) return;
        updateData();
    }

    public void clearEngineCaches()
    {
    }

    /**
     * Offers each top-level SymbolRow to a modal search dialog and selects the picked rows. A row
     * adds its long name and, if present, its unmangled name, each under a fresh counter key
     * mapped back to the row; for instance, a first row with an unmangled name takes keys "0" and
     * "1", and the next row starts at "2".
     */
    public void search()
    {
        // get the rows to search through
        SearchItemList searchItemList = new SearchItemList();
        int i = 0;
        HashMap<String, Row> map = new HashMap<String, Row>();
        ArrayList<Row> rows = getTopRows();
        for (Row row : rows) {
            if (row instanceof SymbolRow) {
                SymbolRow symbolRow = (SymbolRow) row;
                String key = Integer.toString(i++);
                searchItemList.add(symbolRow.getLongName(), key);
                map.put(key, row);
                String unmangled = ((SymbolRow) row).getUnmangledName();
                if (unmangled != null) {
                    key = Integer.toString(i++);
                    searchItemList.add(unmangled, key);
                    map.put(key, row);
                }
            }
        }
        // create the search dialog
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        SearchDialog dialog = new SearchDialog(shell, searchItemList);
        dialog.setTitle(FunctionsPanel_LS.SEARCH_TITLE);
        dialog.setMessage(FunctionsPanel_LS.SEARCH_MESSAGE);
        dialog.setElements(searchItemList.toArray());
        dialog.setIgnoreCase(true);
        dialog.setImage(DebuggerPlugin.getImage("Search.gif"));
        dialog.setMultipleSelection(true);
        // Blocking makes open() return only after the dialog closes, so its return code and
        // getResult can be read right afterwards.
        dialog.setBlockOnOpen(true);
        dialog.create();
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }
        // retrieve the rows that the user selected
        ArrayList<Row> nodes = new ArrayList<Row>();
        for (Object item : dialog.getResult()) {
            // Only SearchItem results carry a key; picking both the long and the unmangled entry
            // of one row adds that row twice.
            if (item instanceof SearchItem) {
                SearchItem si = (SearchItem) item;
                String key = si.getKey();
                nodes.add( map.get(key) );
            }
        }
        // select the rows
        if (!nodes.isEmpty()) {
            setSelection(nodes);
            getOutline().scrollSelectionIntoView(true);
        }
    }

    public void setSelection(Collection<Row> nodes)
    {
        getOutline().getModel().select(nodes, false);
    }

    public void filter()
    {
        FilterDialog.openFilterDialog(this);
    }

    /**
     * Stores the filter, persists it under the view ID, then reloads, so the rows and the status
     * count follow the new filter at once.
     */
    public void setFilter(FunctionFilter aFilter)
    {
        mFilter = aFilter;
        saveFilter();
        updateData();
    }
    
    public FunctionFilter getFilter()
    {
        return mFilter;
    }

    /**
     * Without a view ID this returns null rather than the default filter.
     */
    private FunctionFilter loadFilter()
    {
        String viewID = getPage().getViewID();
        if (viewID != null) {
            return FunctionFilter.loadState(getPage().getAnchor().getController().getConfigurationData(), viewID);
        }
        return null;
    }

    public void saveFilter()
    {
        String viewID = getPage().getViewID();
        if (viewID != null) {
            FunctionFilter.saveState(getPage().getAnchor().getController().getConfigurationData(), getFilter(), viewID);
        }
    }

    /**
     * Only the stored state is cleared; mFilter and the displayed rows stay as they are until the
     * filter is loaded again, as in the constructor.
     */
    public void clearFilter()
    {
        String viewID = getPage().getViewID();
        if (viewID != null) {
            FunctionFilter.saveState(getPage().getAnchor().getController().getConfigurationData(), null, viewID);
        }
    }

    @Override
    public void openSelectionRequested(Outline anOutline)
    {
        super.openSelectionRequested(anOutline);
        List<Row> selected = anOutline.getModel().getSelectionAsList();
        BreakpointController breakController = BreakpointController.getController(getPage().getAnchor().getController());
        breakController.toggleBreakpoint(selected, false);
    }

    /**
     * Only FunctionRow entries become transfers; other selected rows are skipped, and an empty
     * selection yields an empty StructuredSelection.
     */
    @Override
    protected IStructuredSelection getSelectionForClipboard()
    {
        ArrayList<SymbolTransfer> transfers = new ArrayList<SymbolTransfer>();
        List<Row> selected = getOutline().getModel().getSelectionAsList();
        for (Row row : selected) {
            if (row instanceof FunctionRow)
                transfers.add(new SymbolTransfer((FunctionRow) row));
        }
        return new StructuredSelection(transfers);
    }

    @Override
    protected boolean shouldBeEnabled(ControllerStatePermissions aPermissions)
    {
        return aPermissions.isConnected();
    }
    
    ArrayList<Row> internalGetTopRows() 
    {
        return getTopRows();
    }

    /**
     * Selects every top-level function containing at least one of the addresses. Matching runs on
     * another thread after waitForLoadToFinish returns, and the inner loop stops at a row's first
     * hit. The HashSet keeps a row once even if several addresses fall inside it, and the result
     * is applied on the UI thread, even when it is empty.
     */
    public void selectFunctionsByAddress(final Collection<IAddress> addresses)
    {
        Task.callOnAnotherThread(new Runnable() {
            public void run() 
            {
                waitForLoadToFinish();
                final HashSet<Row> selection = new HashSet<Row>();
                for (Row row : internalGetTopRows()) {
                    if (row instanceof FunctionRow) {
                        FunctionRow function = (FunctionRow)row;
                        for (IAddress addr : addresses) {
                            if (function.containsAddress(addr)) {
                                selection.add(row);
                                break;
                            }
                        }
                    }
                }
                UITask.callOnUIThread(new Runnable() {
                    public void run()
                    {
                        setSelection(selection);
                    }
                });
            }
        });
    }
}
