package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.eclipse.toolkit.widget.BusyPainter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Creates a panel for displaying the debug hardware found by a debug hardware browser,
 * either driven by a browse script or by RDDI.
 *
 */
public class DebugHardwareBrowserPanel extends Composite implements IDebugHardwareBrowserClient, DisposeListener {
	private IDebugHardwareBrowser hardwareBrowser = null;
	private Table hardwareBrowserTable = null;
	private BrowseResult lastSelectedHardware = null;
	private Label errorLabel = null;
	
	/**
	 * Static, so they are shared by every panel and a new panel opens with the last sort. -1 means
	 * nothing has been saved yet.
	 */
	private static int previousSortColumn = -1;
	private static int previousSortDirection = -1;
	
	private TableItem currTableItem = null;
	
	private static String M_COLUMN_TYPE;
	private static String M_COLUMN_DISPLAY_NAME;
    private static String M_COLUMN_DETAILS;
    private static String M_COLUMN_DEVICE_ID;
    private static String M_SELECT_DEBUG_HARDWARE;
    private static String M_DEBUG_HARDWARE_BROWSE_FAILED;
    
    static {
		// The M_ strings are assigned nowhere else in this class. This runs once when the class
		// loads, before any constructor reads them.
		LocalizedMessages.initialize(DebugHardwareBrowserPanel.class);
	}
    
	private List<String> tableTitles = new ArrayList<String>();    
    private BusyPainter m_BusyPainter = null;
    
    
	/**
	 * Constructor for the panel that finds the debug hardware to display using a browse script.
	 * The table stays hidden behind a busy animation until the first hardware is found.
	 * @param parent the container (usually the display wizard page) that contains the panel 
	 * @param browseScript the script used to browse for debug hardware
	 */
	public DebugHardwareBrowserPanel(Composite parent, IScript browseScript) {
		super(parent, SWT.DOUBLE_BUFFERED);

		// The titles must be set before setupDefaultConfiguration, which creates one column per
		// title. The widths below assume exactly three.
		tableTitles.add(0,M_COLUMN_DEVICE_ID);
		tableTitles.add(1,M_COLUMN_DISPLAY_NAME);
		tableTitles.add(2,M_COLUMN_DETAILS);
		setupDefaultConfiguration();
		hardwareBrowserTable.getColumns()[0].setWidth(140);
		hardwareBrowserTable.getColumns()[1].setWidth(220);
		hardwareBrowserTable.getColumns()[2].setWidth(80);
		// The table is hidden and left out of the layout so the busy animation shows on an empty
		// panel. foundNewDebugHardware undoes both.
		hardwareBrowserTable.setVisible(false);
		((GridData)hardwareBrowserTable.getLayoutData()).exclude = true;

		hardwareBrowser = new ScriptDebugHardwareBrowser(browseScript);
		startBrowser();
		m_BusyPainter = new BusyPainter(this, false);		
		m_BusyPainter.setBusy(true);				
	}
	
	/**
	 * Constructor for the panel that discovers the debug hardware to display using RDDI.
	 * @param parent the container (usually the display wizard page) that contains the panel 
	 * @param configFile the configuration file passed to the RDDI browser
	 * @param rddiInfo interface giving access to RDDI 
	 */
	public DebugHardwareBrowserPanel(Composite parent, String configFile, IRDDIInfo rddiInfo) {		
		// No busy painter is created here, so stopBusyAnimation later finds null and does nothing.
		super(parent, SWT.NONE);

		tableTitles.add(0,M_COLUMN_TYPE);
		tableTitles.add(1,M_COLUMN_DISPLAY_NAME);
		tableTitles.add(2,M_COLUMN_DETAILS);
		setupDefaultConfiguration();
		hardwareBrowserTable.getColumns()[0].setWidth(80);
		hardwareBrowserTable.getColumns()[1].setWidth(140);
		hardwareBrowserTable.getColumns()[2].setWidth(80);

		hardwareBrowser = new RddiDebugHardwareBrowser(configFile, rddiInfo);
		startBrowser();		
	}

	private void setupDefaultConfiguration() {
		// Create the layout used for the panel
		GridLayout panelLayout = new GridLayout(1, false);
		panelLayout.horizontalSpacing = 0;
		panelLayout.verticalSpacing = 0;
		panelLayout.marginWidth = 0;
		panelLayout.marginHeight = 0;
		this.setLayout(panelLayout);			
		
		this.hardwareBrowserTable = new Table(this, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		
		// Create a listener to handle the sorting of the table
		Listener sortListener = new Listener()
		{
			public void handleEvent(Event e)
			{
				TableColumn column = (TableColumn) e.widget;
				sortTable(column, true);
			}			
		};
				
		// Track the hardware selected in the table
		this.hardwareBrowserTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TableItem[] selection = hardwareBrowserTable.getSelection();
				if (selection.length > 0)
				{
					lastSelectedHardware = (BrowseResult)selection[0].getData();
				}
				else
				{
					lastSelectedHardware = null;
				}
				
			}
		});
		
		// Update the tooltip as the mouse moves over the table items
		hardwareBrowserTable.addListener(SWT.MouseMove,  new Listener(){
			public void handleEvent(Event e)
			{ 
				TableItem item = hardwareBrowserTable.getItem(new Point(e.x, e.y)); 
				// The tooltip is only reset when the pointer moves to a different item. Clearing
				// currTableItem after table changes forces the next move to refresh it.
				if (currTableItem != item)
				{		    	
					currTableItem = item;
					if (item == null) {
						hardwareBrowserTable.setToolTipText(null);					    
					}
					else if (item.getData() instanceof BrowseResult)
					{
						BrowseResult browse_result = (BrowseResult)item.getData();
						hardwareBrowserTable.setToolTipText(browse_result.getToolsTipText());            
					}
				}
			}
		});
		
		// Create the different columns for the table
		for (String title : this.tableTitles)
		{
			TableColumn column = new TableColumn(this.hardwareBrowserTable, SWT.RADIO);
			column.setText(title);
			column.addListener(SWT.Selection, sortListener);
			column.pack();
		}
		this.hardwareBrowserTable.getColumns()[0].setAlignment(SWT.CENTER);
		this.hardwareBrowserTable.setLinesVisible(true);
		this.hardwareBrowserTable.setHeaderVisible(true);		
		
		// create the layout for the browser table
		GridData tableLayout = GridDataFactory.swtDefaults().grab(true,  true).align(SWT.FILL, SWT.FILL).create();
		this.hardwareBrowserTable.setLayoutData(tableLayout);		

		// reset the table to the sort order of the last panel
		this.hardwareBrowserTable.setSortDirection(SWT.UP);
		if (previousSortDirection != -1)
		{
			this.hardwareBrowserTable.setSortDirection(previousSortDirection);			
		}
		if (previousSortColumn != -1)
		{
			// The saved index is valid here because both constructors create three columns.
			this.hardwareBrowserTable.setSortColumn(this.hardwareBrowserTable.getColumn(previousSortColumn));
		}
		
		this.layout();		
	}
	
	private void startBrowser() {
		hardwareBrowser.addClient(this);
		try {
			// A failure to start is only printed. The dispose listener is still added, so the
			// browser is closed when the panel goes.
			hardwareBrowser.startBrowsing(5, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addDisposeListener(this);		
	}

	/**
	 * Performs a sort of the hardware table using the column specified
	 * 
	 * @param newColumn the table column the sort is to be performed on, or null to use the
	 *  currently sorted column
	 * @param isClick if true and the column is already the sorted column, the sort direction is reversed
	 */
	private void sortTable(TableColumn newColumn, boolean isClick)
	{
		TableColumn currentlySortedColumn = this.hardwareBrowserTable.getSortColumn();
		
		// if the column to be sorted is not specified default to the 
		// currently sorted table column
		if ((newColumn == null) && (currentlySortedColumn == null))
		{			
			return;
		}
		
		int direction = this.hardwareBrowserTable.getSortDirection();
		
		TableItem[] items = this.hardwareBrowserTable.getItems();
		
		Collator collator = Collator.getInstance(Locale.getDefault());
		
		TableColumn column = ((newColumn == null) ? currentlySortedColumn : newColumn);
		
		// Find the index of the column being sorted
		int index = this.hardwareBrowserTable.indexOf(column);
		
		// Get the selected item so that we can set it back once the sort is performed
		TableItem selectedItem = (this.hardwareBrowserTable.getSelection().length > 0) ? this.hardwareBrowserTable.getSelection()[0] : null;
		
		// check if we need to change the direction if the click was on the same table column
		if ((currentlySortedColumn == column) && (isClick == true))
		{
			direction = (direction == SWT.UP ? SWT.DOWN : SWT.UP);
		}

		int count = items.length;
		
		// do a bubble sort, moving an item by recreating it one position further down the table
		do
		{
			int newCount = 0;
			
			for (int i = 0; i < count - 1; i++)
			{
				int comparison = collator.compare(items[i].getText(index), items[i + 1].getText(index));
				if (comparison != 0)  
				{
					// Swap when ascending and comparison > 0, or descending and comparison < 0.
					// Equal texts never swap, so their order is kept.
					if (((direction == SWT.UP) ^ (comparison < 0)))
					{
						// The old selected item is disposed, so the selection has to follow its
						// replacement.
						boolean swapItem = (items[i] == selectedItem) ? true : false;
						
						// The rows hold BrowseResult data; the recreated row keeps the three cells' text.
						Object data = items[i].getData();
						
	                    String [] values = {items[i].getText(0), items[i].getText(1), items[i].getText(2)};
						items[i].dispose();
						TableItem item = new TableItem(this.hardwareBrowserTable, SWT.NONE, i + 1);
						item.setText(values);
						item.setData(data);
						
						items = this.hardwareBrowserTable.getItems();
						
						if (swapItem == true)
						{
							selectedItem = item;
						}
							
						newCount = i + 1;
					}
				}			
			}
			
			count = newCount;	
		}
		while (count > 1);
				
		// set the sorted column
		this.hardwareBrowserTable.setSortColumn(column);
		this.hardwareBrowserTable.setSortDirection(direction);
		
		if (selectedItem != null)
		{
			this.hardwareBrowserTable.setSelection(selectedItem);
		}
		
		// save the sort configuration to re-load for other panels
		previousSortColumn = index;
		previousSortDirection = direction;
		}
	
	private void addNewHardware(BrowseResult newHardware)
	{		
		if ((this.hardwareBrowserTable != null) && !this.hardwareBrowserTable.isDisposed())
		{
			TableItem item = findHardware(newHardware);
			String[] strings= {newHardware.getType(), newHardware.getDisplayName(), newHardware.getDetails()};	
			if (item == null)
			{
				item = new TableItem(hardwareBrowserTable, SWT.NONE);
				item.setText(strings);
				item.setData(newHardware);
				// Only new rows trigger a re-sort. A row updated in place keeps its position even
				// if its text changed.
				sortTable(null, false);
			}
			else
			{
				item.setText(strings);
				item.setData(newHardware);				
			}	
	        currTableItem = null;									
		}
	}
	
	private void removeHardware(BrowseResult removedHardware)
	{
		if ((this.hardwareBrowserTable != null) && !this.hardwareBrowserTable.isDisposed())
		{			
			TableItem item = findHardware(removedHardware);
			// The row is not deleted. It is rewritten with the removed result's fields and data.
			if (item != null)
			{
				String[] strings= {removedHardware.getType(), removedHardware.getDisplayName(), removedHardware.getDetails()};	
				item.setText(strings);
				item.setData(removedHardware);
		        currTableItem = null;					
			}
		}
	}	
	
	private TableItem findHardware(BrowseResult hardware) 
	{
		TableItem item = null;
        TableItem[] table_items = this.hardwareBrowserTable.getItems();
        for (int i = 0; i < table_items.length; ++i)
        {
        	if (table_items[i].getData() instanceof BrowseResult)
        	{
	        	BrowseResult browse_result = (BrowseResult) table_items[i].getData();   	    	
	       	    // The match uses equals, not identity, so a device that is reported again updates
	       	    // its existing row.
	       	    if (browse_result.equals(hardware)) 
	       	    {
	       	    	item = this.hardwareBrowserTable.getItem(i);
	       	    	break;
	       	    }
        	}
    	}
    	return item;
    }	
	
	@Override
	public void foundNewDebugHardware(BrowseResult browseResult)
	{
		if (!isDisposed())
		{
			final Composite thisPanel = this;
			final BrowseResult hardware = browseResult;
			
			// syncExec blocks the browser thread until the UI thread runs this. The panel may be
			// disposed in between, hence the second check.
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if ( !isDisposed() )
					{
						// The table is revealed only when leaving the busy or error state. Later
						// results just add rows.
						boolean enable_table = false;
						if (m_BusyPainter != null)
						{
							stopBusyAnimation();
							enable_table = true;
						}					

						if (errorLabel != null)
						{
							errorLabel.dispose();
							errorLabel = null;
							enable_table = true;
						}

						if (enable_table == true)
						{
							hardwareBrowserTable.setVisible(true);
							hardwareBrowserTable.setEnabled(true);
							((GridData)hardwareBrowserTable.getLayoutData()).exclude = false;
							thisPanel.layout(true);
						}
						getShell().setText(M_SELECT_DEBUG_HARDWARE);
						addNewHardware(hardware);
					}
				}
			});
		}		
	}
	
	@Override
	public void removeDebugHardware(BrowseResult browseResult)
	{
		if (!isDisposed())
		{			
			final Composite thisPanel = this;			
			final BrowseResult hardware = browseResult;
			
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{					
					if ( !isDisposed() )
					{
						if (errorLabel != null)
						{
							errorLabel.dispose();
							errorLabel = null;
							
							hardwareBrowserTable.setVisible(true);
							hardwareBrowserTable.setEnabled(true);
							((GridData)hardwareBrowserTable.getLayoutData()).exclude = false;
							thisPanel.layout(true);
						}						
						removeHardware(hardware);
					}
				}
			});
		}
	}
	
	@Override
	public void debugHardwareSearchStarted()
	{
		if (!isDisposed())
		{			
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if ( !isDisposed() )
					{
						// clearAll keeps the rows but resets their text and attributes to
						// defaults.
						hardwareBrowserTable.clearAll();
						hardwareBrowserTable.setEnabled(true);
					}
				}
			});
		}		
	}
	
	@Override
	public void debugHardwareSearchStopped()
	{
		// Not using this notification
	}	
	
	@Override
	public void debugHardwareSearchFailed(String reason)
	{
		if (!isDisposed())
		{
			final Composite thisPanel = this;			
			final String thisReason = reason;
			
			getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if ( !isDisposed() )
					{											
						stopBusyAnimation();
						
						hardwareBrowserTable.setEnabled(false);
						hardwareBrowserTable.clearAll();
						
						// The label is created once and reused if failures repeat.
						if (errorLabel == null)
						{
							errorLabel = new Label(thisPanel, SWT.NONE);
							errorLabel.setAlignment(SWT.CENTER);
						}
						
						errorLabel.setText("Browsing Failed\n" + thisReason);
						hardwareBrowserTable.setVisible(false);
						((GridData)hardwareBrowserTable.getLayoutData()).exclude = true;
						thisPanel.layout(true);
						// The label is centred by hand after layout has given it and the panel
						// their sizes.
						errorLabel.setLocation(thisPanel.getSize().x/2-errorLabel.getSize().x/2, 
											   thisPanel.getSize().y/2-errorLabel.getSize().y/2);
						getShell().setText(M_DEBUG_HARDWARE_BROWSE_FAILED);
					}
				}
			});
		}
	}
	
	private void stopBusyAnimation()
	{	
		if (m_BusyPainter != null)
		{		
			m_BusyPainter.setBusy(false);
			m_BusyPainter.setDisabled(true);	
			m_BusyPainter = null;
		}		
	}
	
	public void widgetDisposed(DisposeEvent e)
	{
		// closeBrowser runs off the UI thread so disposal does not wait on it. Callbacks arriving
		// meanwhile see isDisposed and do nothing.
		Thread disposeThread = new Thread() 
		{ 			
			public void run()
			{ 
				hardwareBrowser.closeBrowser();
			}
		};
		
		disposeThread.start();
		stopBusyAnimation();
	}
	
	/**
	 * Adds the listener to receive events for the table displaying the hardware that has been found
	 * @param eventType the type of event to listen for
	 * @param listener the event listener
	 */
	public void addTableListener(int eventType, Listener listener)
	{
		this.hardwareBrowserTable.addListener(eventType, listener);
	}
	
	/**
	 * Method to get the BrowseResult object describing the last debug hardware that was selected
	 * in the hardware browser table
	 * 
	 * @return A BrowseResult object with information relating to the debug hardware selected or null
	 * if no hardware is selected
	 */
	public BrowseResult getSelectedHardware()
	{
		// Changed only by selection events, so it can still refer to a row that has since been
		// rewritten.
		return this.lastSelectedHardware;
	}
}
