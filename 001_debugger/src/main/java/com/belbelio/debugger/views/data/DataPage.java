/*
 * Debugger page for browsing data-model tables: a DataSelector row above a TablePanel, both driven
 * by one DataController created in the constructor. The page listens for table selection, so every
 * change renames the view part and updates action enablement on the UI thread. The widgets and
 * actions exist only after createPage runs. Before then, or once the panel is disposed, focus,
 * linked-record and highlight requests are ignored. Refresh requests flag the controller dirty and
 * then refresh it, and they are allowed only while a table is selected.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;

public class DataPage extends DebuggerPage implements IRefresher, ITableSelectionListener
{
	//----------------------------------------------------------------------

	// GUI components
	private TablePanel  mTablePanel;
	private DataSelector  mDataSelector;

	private DataController  mDataController;
	private RefreshAction mRefreshAction;
	private LinkAction mLinkAction;
	private FreezeAction mFreezeAction;
	
	//----------------------------------------------------------------------

	public DataPage(UXContext context, DebuggerPagedView view)
	{
		super(context,view);

		mDataController = new DataController(context.getController(), view);
		mDataController.addTableSelectionListener(this);
		
		// Applies the selection the controller already holds, so the part name shows it before any
		// change event arrives.
		tableSelected(mDataController.getSelectedTable());
	}

	//----------------------------------------------------------------------
	
	@Override
	public void clearEngineCaches()
	{
	}

	
	@Override
	public void createPage(Composite parent)
	{
		mDataSelector = new DataSelector(parent, mDataController);
		// The selector grabs only horizontal space while the panel grabs both directions, so the
		// table fills what is left. The GridData takes effect only under a GridLayout parent.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mDataSelector);

		mTablePanel = new TablePanel(parent, mDataController, this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mTablePanel);

		// The actions must exist before the toolbar and menu are built, because those add the
		// action fields directly.
		createActions();
		createToolBar();
		createMenuBar();
	}
	
	//----------------------------------------------------------------------
	
	protected void createMenuBar()
	{
		IMenuManager mgr = getSite().getActionBars().getMenuManager();
		
		mgr.add(mRefreshAction);
		mgr.add(mFreezeAction);
		
		mgr.update(true);
	}

	/**
	 * Create the toolbar contributions.
	 */
	private void createToolBar()
	{
		IPageSite site = getSite();
		IActionBars actionBars = site.getActionBars();
		IToolBarManager toolbarManager = actionBars.getToolBarManager();
		toolbarManager.add(mLinkAction);
		
		toolbarManager.update(true);
		actionBars.updateActionBars();
	}
	
	private void createActions()
	{
		mFreezeAction = new FreezeAction(mDataController);
		
		mRefreshAction = new RefreshAction(this, DataPage_LS.REFRESH_TOOLTIP);
		
		mLinkAction = new LinkAction(this);
		// The toggle starts from the controller's current link state.
		mLinkAction.setChecked(mDataController.isLinked());
	}
	
	@Override
	public void setFocus()
	{
		// mTablePanel is null until createPage runs and may be disposed afterwards.
		if (mTablePanel != null && !mTablePanel.isDisposed())
			mTablePanel.setFocus();
	}
	
	public String getCurrentTitle()
	{
	  if (mDataController != null) {
	    IDataModelTable table = mDataController.getSelectedTable();
	    if (table != null) {
	      return table.getTitle();
	    }
	  }
	  return null;
	}

	
	public DataController getController()
	{
		return mDataController;
	}

	@Override
	public void updateActionEnablement()
	{
		if (mRefreshAction != null) {
			mRefreshAction.updateEnablement();
		}
	}

	@Override
	public void doARefresh() {
	  // The controller is flagged dirty before refresh is called. canRefresh makes this reachable
	  // only while a table is selected.
	  mDataController.markDirty(true);
	  mDataController.refresh();
	}

	@Override
	public boolean canRefresh() {
	  if (mDataController.getSelectedTable() != null) {
	    return true;
	  }
	  return false;
	}
	
	@Override
	public void tableSelected(final IDataModelTable table)
	{
		// The part-name change goes through UITask.callOnUIThread. A null table clears the name,
		// and action enablement is updated in either case.
		UITask.callOnUIThread(new Runnable() {
			@Override
			public void run() {
				DebuggerPagedView view = getView();
				if (view != null) {
				  if (table != null) {
				    getView().setPartName(table.getTitle());
				  }
				  else {
				    getView().setPartName(null);
				  }
				}
				updateActionEnablement();
			}
		});
	}

  @Override
  public void dispose()
  {
    // Clears the table title from the view's part name before the page is disposed.
    DebuggerPagedView view = getView();
    if (view != null) {
      view.setPartName(null);
    }
    super.dispose();
  }
  
  public IDataModelTable getCurrentTable() {
    return mDataController.getSelectedTable();
  }
      
  public void setTable(IDataModelTable table) {
    mDataController.setSelectedTable(table);
  }
  
  public void showLinkedRecords(IDataModelTable selectedTable,
                                IDataModelField linkedField,
                                List<Row> sourceRows,
                                boolean showRelationships,
                                boolean showDirectLinks,
                                boolean scroll) {
    // Forwarded only while the panel exists; otherwise the request is dropped.
    if (mTablePanel != null && !mTablePanel.isDisposed()) {
      mTablePanel.showLinkedRecords(selectedTable, linkedField, sourceRows, showRelationships, showDirectLinks, scroll);
    }
  }
  
  public void highlightRecords(Collection<IDataModelRecord> records, boolean scroll, boolean select) {
    if (mTablePanel != null && !mTablePanel.isDisposed()) {
      mTablePanel.highlightRecords(records, scroll, select);
    }
  }
  
}
