/*
 * Selector bar with a read-only combo that lists the data model's tables and a label that shows
 * the selected table's description. Combo index 0 is a placeholder item, and index i+1 maps to
 * table i. User choices flow through widgetSelected into the controller. Controller selection
 * changes come back through tableSelected, which rebuilds the list with updateCombo.
 * mUpdatingCombo is set while either path changes the selection, so the controller's callback to
 * this listener returns early instead of rebuilding. The combo is disabled while the controller is
 * frozen.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DataSelector extends Composite implements SelectionListener, ITableSelectionListener
{

	//----------------------------------------------------------------------

	DataController mDataController;
  Combo mCombo;
	private Label mDescription;
	/**
	 * volatile because tableSelected reads it on the notifying thread before it hops to the UI
	 * thread.
	 */
	private volatile boolean mUpdatingCombo;
	
	//----------------------------------------------------------------------

	public DataSelector(Composite parent, DataController dataController)
	{
		super(parent, SWT.NONE);
		
		mDataController = dataController;
		mDataController.addTableSelectionListener(this);
		
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(this);
		
		mCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		mCombo.addSelectionListener(this);
		GridDataFactory.swtDefaults().applyTo(mCombo);

		mDescription = new Label(this, SWT.NONE);
		mDescription.setText(DataSelector_LS.NO_SELECTION_DESCRIPTION);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(mDescription);
		
		// Fills the combo once at construction; later refills come from tableSelected.
		updateCombo();
	}
	
	//----------------------------------------------------------------------

	/**
	 * Update the combo box contents based on model metadata.
	 */
	void updateCombo()
	{
		// Guards against re-entry, because the setSelectedTable calls below trigger tableSelected
		// on this listener.
		if (mUpdatingCombo)
			return;
		
		mUpdatingCombo = true;
		
		mCombo.removeAll();
		
		IDataModel model = mDataController.getDataModel();
		
		if (model != null && model.getTables() != null && !model.getTables().isEmpty())
		{
			// the controller tracks the selected table
			IDataModelTable preselectedTable = mDataController.getSelectedTable();
			
			int selIndex = -1;
			
			// get the tables and update the combo box
			List<? extends IDataModelTable> tables = model.getTables();
			
			mCombo.add(DataSelector_LS.NO_SELECTION);
			
			for (int i = 0; i < tables.size(); i++)
			{
				IDataModelTable table = tables.get(i);
				mCombo.add(table.getTitle());
				
				// Tables are matched by ID rather than by identity. With three tables, a match at
				// i = 2 selects combo index 3.
				if (preselectedTable != null && preselectedTable.getID().equals(table.getID()))
				{
					selIndex = i + 1;
					mDescription.setText(preselectedTable.getDescription());
				}
					
			}
			
			// If a preselected table is not among the tables, neither branch below runs: the combo
			// has no selection and the label keeps its previous text.
			if (selIndex >= 0)
			{
				mCombo.select(selIndex);
			}
			else
			{
				// no prior selection, defaulting to the first table
				if (preselectedTable == null) 
				{
          if (!model.getTables().isEmpty())
          {
              IDataModelTable table = model.getTables().get(0);
              // This runs while mUpdatingCombo is true, so this selector's own tableSelected
              // callback returns early; other listeners still react.
              mDataController.setSelectedTable(table);
              mCombo.select(1);
              mDescription.setText(table.getDescription());
          }
          else
          {
              mDataController.setSelectedTable(null);
              mCombo.select(0);
              mDescription.setText(DataSelector_LS.NO_SELECTION_DESCRIPTION);
          }
				}
			}
		}
		else
		{
			// no model or no tables available
			mCombo.add(DataSelector_LS.NO_TABLES);
			mCombo.select(0);
		}
		
		// Re-applied on every rebuild, so the combo stays disabled while the controller is frozen.
		mCombo.setEnabled(!mDataController.isFrozen());
		
		mUpdatingCombo = false;
		
		// The description text may have changed length, so the parent is laid out again.
		getParent().layout();
	}
	
	//----------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (mUpdatingCombo)
			return;
		
		mUpdatingCombo = true;
		
		// get the current selection
		IDataModel model = mDataController.getDataModel();
		// Index 0 is the placeholder item, and -1 means no item is selected. Both cases take the
		// else branch and clear the controller's selection.
		int selectedItem = mCombo.getSelectionIndex();
		
		// account for "No table selected"
		if (selectedItem > 0 && model != null)
		{
			// get the tables
			List<? extends IDataModelTable> tables = model.getTables();
			
			// Rejects an index beyond the tables: with 3 tables index 3 maps to tables.get(2),
			// while index 4 returns. The flag is reset first so that later events are still
			// handled.
			if (tables == null || tables.isEmpty() || tables.size() < selectedItem)
			{
				mUpdatingCombo = false;
				return;
			}
			
			// skip the "-No table selected-" item
			IDataModelTable table = tables.get(selectedItem-1);
			
			// Set while the flag is true, so only other listeners, such as the page, react to this
			// change.
			mDataController.setSelectedTable(table);
			mDescription.setText(table.getDescription());
		}
		else
		{
			// no table selected
			mDataController.setSelectedTable(null);
			mDescription.setText(DataSelector_LS.NO_SELECTION_DESCRIPTION);
		}
		
		mUpdatingCombo = false;
		
		getParent().layout();
	}

	//----------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	//----------------------------------------------------------------------

	@Override
	public void tableSelected(IDataModelTable table)
	{
		// Skips notifications caused by this selector's own changes. When the controller is
		// frozen, the combo is only disabled and not rebuilt, so the shown table stays as it was.
		if (mUpdatingCombo)
			return;
		
		UITask.callOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mCombo != null && !mCombo.isDisposed())
				{
					boolean isDebug = mDataController.isFrozen();
					mCombo.setEnabled(!isDebug);
					
					if (!isDebug)
						updateCombo();
				}
			}
		});
	}
	
	//----------------------------------------------------------------------
}
