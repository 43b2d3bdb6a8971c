/*
 * Shows the trace filter tree as indented check boxes over two columns, with Check All and Uncheck
 * All buttons below. A checked box means its filter is not applied, so the constructor unchecks
 * the boxes of the starting filters and getCurrentFilters returns the unchecked ones. Every
 * selection change, from the user or from the bulk buttons, goes through updateFilterButton, which
 * sets the enablement of the changed box's children and then of the bulk buttons. mMap holds every
 * box and is what the bulk actions and getCurrentFilters read.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.trace.decode.TraceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FilterPanel extends Composite implements SelectionListener
{		
	/**
	 * One check box per filter at every depth of the tree; a filter added twice keeps only its
	 * last box.
	 */
	private HashMap<TraceFilter, Button> mMap         = new HashMap<TraceFilter, Button>();
	private Button                       mCheckAllButton;
	private Button                       mUncheckAllButton;
	
	
	/**
	 * Each check box stores its filter under this key so an event's widget can be mapped back to
	 * the filter.
	 */
	private final static String WIDGET_DATA_KEY_FILTER = "FILTER";
	

/****************************************************************************************
 * Class methods
 ****************************************************************************************/
	
	public FilterPanel(Composite parent, Set<TraceFilter> startingFilters)
	{
		super(parent, SWT.DOUBLE_BUFFERED);
		
		// The vertical spacing of 10 separates the filter columns from the row of bulk buttons.
		GridLayoutFactory.swtDefaults().spacing(0, 10).applyTo(this);
		GridDataFactory.swtDefaults().grab(true, true).applyTo(this);
		
		createSettings(this, startingFilters);
	}

/****************************************************************************************
 * GUI methods
 ****************************************************************************************/
	
	
	/**
	 * Creates the GUI.
	 */
	private void createSettings(Composite parent, Set<TraceFilter> startingFilters)
	{
		Composite columnWrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(columnWrapper);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).applyTo(columnWrapper);
		
		ArrayList<TraceFilter> filters = TraceFilter.getRootFilters();
		
		int total         = TraceFilter.countDescendants(filters);
		int limit         = (total + 1) / 2; // rounds up, so that left column has got larger of two if odd number
		int count         = 0;
		Composite column  = new Composite(columnWrapper, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().applyTo(column);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).applyTo(column);
		
		for (TraceFilter filter : filters)
		{
			addFilterButton(column, filter, startingFilters, true);
			
			// Each root adds itself plus its descendants, so a subtree never splits across
			// columns; with limit 3 and roots of sizes 3, 1 and 2, the first root fills the left
			// column and the other two go right.
			count += filter.countDescendants() + 1;
			if (count >= limit)
			{
				count  = -100; // stop us re-triggering a new column creation
				column = new Composite(columnWrapper, SWT.DOUBLE_BUFFERED);
				GridLayoutFactory.fillDefaults().applyTo(column);
				GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false).applyTo(column);
			}
		}
		
		// 'Check All'/'Uncheck All' buttons
		
		Composite selectButtonWrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(selectButtonWrapper);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).grab(false, false).applyTo(selectButtonWrapper);
		
		mCheckAllButton = new Button(selectButtonWrapper, SWT.PUSH);
		mCheckAllButton.setText(TraceFilterDialog_LS.CHECK_ALL);
		mCheckAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectAll();
			}
		});
		
		mUncheckAllButton = new Button(selectButtonWrapper, SWT.PUSH);
		mUncheckAllButton.setText(TraceFilterDialog_LS.UNCHECK_ALL);
		mUncheckAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				deselectAll();
			}
		});
		
		// Must run after both bulk buttons exist, since it sets their enablement.
		updateEnablement();
	}
	
	
	/**
	 * Setting the selection from code raises no SWT selection event, so each box is passed to
	 * updateFilterButton by hand to disable its children and refresh the bulk buttons.
	 */
	protected void deselectAll()
	{
		Collection<Button> buttons = mMap.values();
		for (Button button : buttons)
		{
			button.setSelection(false);
			updateFilterButton(button);
		}
	}


	/**
	 * Checking every box re-enables each direct child through updateFilterButton.
	 */
	protected void selectAll()
	{
		Collection<Button> buttons = mMap.values();
		for (Button button : buttons)
		{
			button.setSelection(true);
			updateFilterButton(button);
		}
	}


	/**
	 * Builds the box for one filter, then recursively its children inside a wrapper indented by
	 * 16. A child is enabled only when its parent is enabled and not filtered, so one unchecked
	 * ancestor disables its whole subtree at build time.
	 */
	private void addFilterButton(Composite parent, TraceFilter filter, Set<TraceFilter> activeFilters, boolean enabled)
	{
		Button button = new Button(parent, SWT.CHECK);
		button.setText(filter.getTitle());
		
		boolean filtered = activeFilters.contains(filter);
		button.setSelection(!filtered);
		button.addSelectionListener(this);
		button.setEnabled(enabled);
		mMap.put(filter, button);
		button.setData(WIDGET_DATA_KEY_FILTER, filter);
		
		ArrayList<TraceFilter> children = filter.getChildren();
		if (children.size() > 0)
		{
			// filter has children, so create a wrapper to indent them
			
			Composite wrapper = new Composite(parent, SWT.DOUBLE_BUFFERED);
			GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(16,0,0,0).applyTo(wrapper);
			
			for (TraceFilter childFilter : children)
			{
				addFilterButton(wrapper, childFilter, activeFilters, (enabled && !filtered));
			}
		}
	}
	
/****************************************************************************************
 * Event methods
 ****************************************************************************************/
	
	
	@Override
	public void widgetDefaultSelected(SelectionEvent event)
	{
		// A default selection is handled the same as a normal selection.
		widgetSelected(event);
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		updateFilterButton((Button)event.widget);
	}
	
	
	/**
	 * Check All stays enabled while any box is unchecked and Uncheck All while any is checked;
	 * with no boxes both flags stay true and both buttons are disabled.
	 */
	void updateEnablement()
	{
		boolean allUnchecked = true;
		boolean allChecked   = true;
		
		Collection<Button> buttons = mMap.values();
		for (Button button : buttons)
		{
			boolean checked = button.getSelection();
			
			if (checked) allUnchecked = false; 
			else         allChecked   = false;
		}
		
		mCheckAllButton.setEnabled(!allChecked);
		mUncheckAllButton.setEnabled(!allUnchecked);
	}
	
	
	/**
	 * Only the direct children follow the changed box's check state; grandchildren keep their
	 * enablement and children keep their check state, so a disabled but checked child still counts
	 * as not filtered.
	 */
	void updateFilterButton(Button filterButton)
	{
		TraceFilter filter = (TraceFilter)filterButton.getData(WIDGET_DATA_KEY_FILTER);
		if (filter != null)
		{
			boolean checked = filterButton.getSelection();
			
			for (TraceFilter child : filter.getChildren())
			{
				Button childButton = mMap.get(child);
				childButton.setEnabled(checked);
			}
		}
		
		updateEnablement();
	}
	
/****************************************************************************************
 * Public API methods
 ****************************************************************************************/
	
	
	public Set<TraceFilter> getCurrentFilters()
	{
		// Builds a new set from the unchecked boxes, whether or not they are enabled.
		Set<TraceFilter> activeFilters = new HashSet<TraceFilter>();
		
		for (Map.Entry<TraceFilter, Button> entry : mMap.entrySet())
		{
			Button value = entry.getValue();
			
			boolean checked = value.getSelection();
			if (!checked)
			{
				activeFilters.add(entry.getKey());
			}
		}
		
		return activeFilters;
	}
}
