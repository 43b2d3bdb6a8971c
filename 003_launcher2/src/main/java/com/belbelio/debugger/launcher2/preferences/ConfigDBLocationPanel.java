/*
 * Backs one preference with two checkbox tables of configuration database locations, filled and
 * saved through a JFace preference store. doLoad and doLoadDefault read the stored location list
 * and sort each location into the default table if the distribution information lists it,
 * otherwise into the user table. doStore writes the default rows first, then the user rows, as one
 * list. Per-index name, enabled and id keys are written in that same order, so index i means the
 * same row on the next load. Each edit, check or reorder calls refreshValidState, which fires
 * VALUE and IS_VALID events to the owning page.
 */
package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debug.configdatabase.ConfigDBHelper;
import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.internal.remote.RemoteDBHelper;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.ds.ConfigDbDetails;
import com.belbelio.ds.DSPlugin;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConfigDBLocationPanel extends FieldEditor
{
	/**
	 * Only an empty pair of tables, or a checked user location that fails the root check, sets
	 * this to false; warnings alone leave it true.
	 */
	private boolean isValid = true;

	/**
	 * Holds either a warning or a real error, so a non-null message does not by itself mean the
	 * editor is invalid.
	 */
	private String errorMessage = null;

	private Table userDatabases, defaultDatabases;     // user and default configuration database tables
		
	private List<IConfigDBLocationListener> listeners = new ArrayList<IConfigDBLocationListener>(); // notified when the rebuild button is pressed

	private Button cmdRemove, cmdEdit, cmdUp, cmdDown, cmdRebuildDB;

	/**
	 * Kept so the Add and Edit dialogs can open on the parent's shell.
	 */
	private Composite parent;

	public ConfigDBLocationPanel(String name, String labelText, Composite parent)
	{
		super(name, labelText, parent);	
		this.parent = parent;
	}
	
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns)
	{
		// default DBs table
		Label title = new Label(parent, SWT.NONE);
		// The titles span every grid column, so each table and the button column after it sit on a
		// row of their own.
		title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, numColumns, 1));
		title.setText(PreferencesMessages.M_DEFAULT_DB_LABEL);
		
		// Both tables are given this same GridData, so a change to it affects the layout of both.
		GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tableGridData.widthHint = 50;
		
		defaultDatabases = new Table(parent, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		defaultDatabases.setLayoutData(tableGridData);
		defaultDatabases.setHeaderVisible(true);
		defaultDatabases.setLinesVisible(true);
		// The default table gets no selectionChanged call, because Edit, Remove, Up and Down act
		// only on the user table.
		defaultDatabases.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// did the user check/uncheck the checkbox
				if(e.detail == SWT.CHECK)
				{
					refreshValidState();
				}
			}
		});
		
		HelpContextIDs.register(defaultDatabases, "com.belbelio.debugger.launcher2.config_db_preferences");

		TableColumn col = new TableColumn(defaultDatabases, SWT.NONE);
		col.setText(PreferencesMessages.M_LOCATION_PANEL_NAME);
		col.setMoveable(true);
		
		col = new TableColumn(defaultDatabases, SWT.NONE);
		col.setText(PreferencesMessages.M_LOCATION_PANEL_LOCATION);
		col.setMoveable(true);
		
		// add a spaceing before user configuration database list
		new Composite(parent, SWT.NONE);
		
		// user DBs table
		title = new Label(parent, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, numColumns, 1));
		title.setText(PreferencesMessages.M_USER_DB_LABEL);
		
		userDatabases = new Table(parent, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		userDatabases.setLayoutData(tableGridData);
		userDatabases.setHeaderVisible(true);
		userDatabases.setLinesVisible(true);
		// SWT.CHECK in the event detail means the checkbox was toggled rather than the row
		// selected; only a selection change needs the buttons refreshed.
		userDatabases.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (e.detail == SWT.CHECK)		// user checked/unchecked checkbox
					refreshValidState();
				else
					selectionChanged();			// user selects different item in the configuration list
			}
		});
		
		HelpContextIDs.register(userDatabases, "com.belbelio.debugger.launcher2.config_db_preferences");

		col = new TableColumn(userDatabases, SWT.NONE);
		col.setText(PreferencesMessages.M_LOCATION_PANEL_NAME);
		col.setMoveable(true);
		
		col = new TableColumn(userDatabases, SWT.NONE);
		col.setText(PreferencesMessages.M_LOCATION_PANEL_LOCATION);
		col.setMoveable(true);

		// The buttons are stacked in one column of their own beside the user table, with zero
		// margins so they line up with it.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Button cmdAdd = new Button(composite, SWT.NONE);
		cmdAdd.setText(PreferencesMessages.M_LOCATION_PANEL_ADD);
		formatButton(cmdAdd);

		cmdAdd.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				AddConfigDBDialog dlg = new AddConfigDBDialog(ConfigDBLocationPanel.this.parent.getShell(), PreferencesMessages.M_ADD_TARGET_DB_LOC);
				if (dlg.open() == Window.OK)
				{
					// Redraw is turned off while the row is added and the columns are packed, then
					// the new last row is selected so the buttons reflect it.
					userDatabases.setRedraw(false);
					addRow(userDatabases,
							   dlg.getName(),
							   dlg.getLocation(),
							   true);
					resizeColumns(userDatabases);
					userDatabases.setSelection(userDatabases.getItemCount()-1);
					userDatabases.setRedraw(true);
					selectionChanged();
					refreshValidState();
				}
			}
		});
		
		HelpContextIDs.register(cmdAdd, "com.belbelio.debugger.launcher2.config_db_preferences");

		cmdEdit = new Button(composite, SWT.NONE);
		cmdEdit.setText(PreferencesMessages.M_LOCATION_PANEL_EDIT);
		formatButton(cmdEdit);

		cmdEdit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				AddConfigDBDialog dlg = new AddConfigDBDialog(ConfigDBLocationPanel.this.parent.getShell(), PreferencesMessages.M_EDIT_TARGET_DB_LOC);
				// Only runs with a row selected, because selectionChanged disables Edit when the
				// user table has no selection.
				TableItem selection = userDatabases.getSelection()[0];
				dlg.setLocation(selection.getText(1));
				dlg.setName(selection.getText(0));
				if (dlg.open() == Window.OK)
				{
					selection.setText(0, dlg.getName());
					selection.setText(1, dlg.getLocation());
					refreshValidState();
				}
			}
		});
		
		HelpContextIDs.register(cmdEdit, "com.belbelio.debugger.launcher2.config_db_preferences");

		cmdRemove = new Button(composite, SWT.NONE);
		cmdRemove.setText(PreferencesMessages.M_LOCATION_PANEL_REMOVE);
		formatButton(cmdRemove);

		cmdRemove.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Remove is enabled only when a row is selected, so the index here is never -1.
				userDatabases.remove(userDatabases.getSelectionIndex());
				selectionChanged();
				refreshValidState();
			}
		});
		
		HelpContextIDs.register(cmdRemove, "com.belbelio.debugger.launcher2.config_db_preferences");

		cmdUp = new Button(composite, SWT.NONE);
		cmdUp.setText(PreferencesMessages.M_LOCATION_PANEL_UP);
		formatButton(cmdUp);

		cmdUp.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT cannot move a TableItem, so the row is copied, removed and recreated one
				// place higher, keeping its checked state. Example: rows A,B,C with B (1)
				// selected; removing gives A,C and inserting at 0 gives B,A,C.
				TableItem selection = userDatabases.getSelection()[0];
				String path = selection.getText(1);
				String name = selection.getText(0);
				boolean enabled = selection.getChecked();
				int index = userDatabases.getSelectionIndex();
				userDatabases.remove(index);
				// Up is disabled at index 0, so index - 1 is never negative.
				TableItem ti = new TableItem(userDatabases, SWT.NONE, index - 1);
				ti.setText(0, name);
				ti.setText(1, path);
				ti.setChecked(enabled);
				userDatabases.setSelection(ti);
				selectionChanged();
				refreshValidState();
			}
		});
		
		HelpContextIDs.register(cmdUp, "com.belbelio.debugger.launcher2.config_db_preferences");

		cmdDown = new Button(composite, SWT.NONE);
		cmdDown.setText(PreferencesMessages.M_LOCATION_PANEL_DOWN);
		formatButton(cmdDown);

		cmdDown.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Moves the row down the same way. Example: rows A,B,C with A (0) selected;
				// removing gives B,C and inserting at 1 gives B,A,C, since the following rows have
				// already shifted up.
				TableItem selection = userDatabases.getSelection()[0];
				String path = selection.getText(1);
				String name = selection.getText(0);
				boolean enabled = selection.getChecked();
				int index = userDatabases.getSelectionIndex();
				userDatabases.remove(index);
				// Down is disabled on the last row, so after the removal index + 1 is at most the
				// new item count.
				TableItem ti = new TableItem(userDatabases, SWT.NONE, index + 1);
				ti.setText(0, name);
				ti.setText(1, path);
				ti.setChecked(enabled);
				userDatabases.setSelection(ti);
				selectionChanged();
				refreshValidState();
			}
		});
		
		HelpContextIDs.register(cmdDown, "com.belbelio.debugger.launcher2.config_db_preferences");

		cmdRebuildDB = new Button(parent, SWT.NONE);
		cmdRebuildDB.setText(PreferencesMessages.M_LOCATION_PANEL_REBUILD);
		// The Rebuild button does no work itself; it only calls rebuildDB on each registered
		// listener, in the order they were added.
		cmdRebuildDB.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				for (IConfigDBLocationListener listener : listeners)
					listener.rebuildDB();
			}
		});
		
		HelpContextIDs.register(cmdRebuildDB, "com.belbelio.debugger.launcher2.config_db_preferences");		
		// Run once after all buttons exist, so Edit, Remove, Up and Down start disabled while
		// nothing is selected.
		selectionChanged();
	}
	
	/**
	 * Sets the four user-table buttons from the current selection; Add and Rebuild are not touched
	 * here.
	 */
	private void selectionChanged()
	{
		TableItem[] selection = userDatabases.getSelection();
		if (selection.length == 0)
		{
			cmdUp.setEnabled(false);
			cmdDown.setEnabled(false);
			cmdEdit.setEnabled(false);
			cmdRemove.setEnabled(false);
		}
		else
		{
			// Example with 3 rows: index 0 enables only Down, index 2 enables only Up, and index 1
			// enables both.
			cmdUp.setEnabled(userDatabases.getSelectionIndex() > 0);
			cmdDown.setEnabled(userDatabases.getSelectionIndex() < userDatabases.getItemCount() - 1);
			cmdEdit.setEnabled(true);
			cmdRemove.setEnabled(true);
		}
	}
	
	// this makes sure it looks ok in your OS
	private void formatButton(Button button)
	{
		// Each button is at least 61 horizontal dialog units wide, or wider if its label needs
		// more room, so all stacked buttons fill one column width.
		Composite parent = button.getParent();
		button.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(button, 61);
		data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		button.setLayoutData(data);
	}
	
	@Override
	protected void adjustForNumColumns(int numColumns)
	{
		// Table spans over numColumns already
	}

	@Override
	protected void doLoad()
	{
		// Both tables are created in doFillIntoGrid, so loading before that is skipped.
		if(userDatabases == null || defaultDatabases == null)
			return;

		defaultDatabases.setRedraw(false);
		userDatabases.setRedraw(false);
		
		defaultDatabases.removeAll();
		userDatabases.removeAll();
		
		// The stored list is split and decoded by parseString; position i in it picks the
		// per-index keys read below.
		String s = getPreferenceStore().getString("config_db_path");
		String[] array = parseString(s);
		for (int i = 0; i < array.length; i++)
		{
			// A location that the distribution lists takes its name from the distribution
			// information, even if a name was stored for that index.
			String name = readName(array[i], i);
			String sEnabled = getPreferenceStore().getString("config_db_path" + i + "_enabled");
			// Any value other than "false", in any letter case, leaves the row checked; for
			// example "FALSE" unchecks it and "true" checks it.
			boolean enabled = !sEnabled.toLowerCase().equals("false");
			// The same location list feeds both tables, split only by whether the distribution
			// information lists that location.
			if (isDefault(array[i]))
				addRow(defaultDatabases, name, array[i], enabled);
			else
				addRow(userDatabases, name, array[i], enabled);
		}
		
		resizeColumns(defaultDatabases);
		resizeColumns(userDatabases);
		defaultDatabases.setRedraw(true);
		userDatabases.setRedraw(true);
		
		selectionChanged();
	}

	// checking whether table entry is default by comparing entry with locations from the distribution information
	private boolean isDefault(String path)
	{
		// Matches the path against each distribution location's OS-specific string form, so the
		// comparison is exact and case-sensitive.
		ConfigDbDetails[] defaultLocations = DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations();
		for(ConfigDbDetails details : defaultLocations)
		{
			if (details.getLocation().toOSString().equals(path))
				return true;
		}

		return false;
	}
	
	// returns default ID (from the distribution information) for some location (path) or null if doesn't exist
	private String getDefaultId(String path)
	{
		// Same match as isDefault; the id it returns is saved under the _defaultid key in doStore.
		ConfigDbDetails[] defaultLocations = DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations();
		for(ConfigDbDetails details : defaultLocations)
		{
			if (details.getLocation().toOSString().equals(path))
				return details.getId();
		}

		return null;
	}
	
	/**
	 * Tries three sources in order: the distribution name, then the stored _name key for this
	 * index, then a numbered fallback. Example: index 3 with no stored name gives
	 * M_LOCATION_PANEL_UNNAMED formatted with 3.
	 */
	private String readName(String path, int index)
	{
		ConfigDbDetails[] defaultLocations = DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations();
		for(ConfigDbDetails details : defaultLocations)
		{
			if (details.getLocation().toOSString().equals(path))
				return details.getName();
		}

		String name = getPreferenceStore().getString("config_db_path" + index + "_name");
		if (name != null && name.length() > 0)
			return name;
		else
			return MessageFormat.format(PreferencesMessages.M_LOCATION_PANEL_UNNAMED, index);
	}

	/**
	 * Same lookup as readName but reads the store's default values, for use by doLoadDefault.
	 */
	private String readDefaultName(String path, int index)
	{
		ConfigDbDetails[] defaultLocations = DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations();
		for(ConfigDbDetails details : defaultLocations)
		{
			if (details.getLocation().toOSString().equals(path))
				return details.getName();
		}

		String name = getPreferenceStore().getDefaultString("config_db_path" + index + "_name");
		if (name != null && name.length() > 0)
			return name;
		else
			return MessageFormat.format(PreferencesMessages.M_LOCATION_PANEL_UNNAMED, index);
	}

	@Override
	protected void doLoadDefault()
	{
		if(userDatabases == null || defaultDatabases == null)
			return;
		
		defaultDatabases.setRedraw(false);
		userDatabases.setRedraw(false);
		
		defaultDatabases.removeAll();
		userDatabases.removeAll();
		
		// Default values are read here rather than current ones, so Restore Defaults shows the
		// configured default list.
		String s = getPreferenceStore().getDefaultString("config_db_path");
		String[] array = parseString(s);
		for (int i = 0; i < array.length; i++)
		{
			String name = readDefaultName(array[i], i);
			String sEnabled = getPreferenceStore().getDefaultString("config_db_path" + i + "_enabled");
			boolean enabled = !sEnabled.toLowerCase().equals("false");
			if (isDefault(array[i]))
				addRow(defaultDatabases, name, array[i], enabled);
			else
				addRow(userDatabases, name, array[i], enabled);
		}
		
		resizeColumns(defaultDatabases);
		resizeColumns(userDatabases);
		defaultDatabases.setRedraw(true);
		userDatabases.setRedraw(true);

		selectionChanged();
	}

	@Override
	protected void doStore()
	{
		// Default rows come first in the saved list, which keeps the index offset used below in
		// step with the order doLoad reads.
		List<TableItem> items = new ArrayList<TableItem>();

		Collections.addAll(items, defaultDatabases.getItems());
		Collections.addAll(items, userDatabases.getItems());
		
		String s = createList(items);
		if (s != null)
			getPreferenceStore().setValue("config_db_path", s);

		// Default rows store an id and enabled flag but no name, because readName takes their name
		// from the distribution information.
		for (int i = 0; i < defaultDatabases.getItemCount(); i++)
		{
			TableItem item = defaultDatabases.getItem(i);
			getPreferenceStore().setValue("config_db_path" + i + "_defaultid", getDefaultId(item.getText(1)));
			getPreferenceStore().setValue("config_db_path" + i + "_enabled", String.valueOf(item.getChecked()));
		}
		
		// User rows continue the numbering after the defaults. Example: with 2 default rows, user
		// row 0 is stored under index 2. The list of checked locations is then saved under its own
		// key.
		int offset = defaultDatabases.getItemCount();
		for (int i = 0; i < userDatabases.getItemCount(); i++)
		{
			TableItem item = userDatabases.getItem(i);
			getPreferenceStore().setValue("config_db_path" + (i+offset) + "_name", item.getText(0));
			getPreferenceStore().setValue("config_db_path" + (i+offset) + "_enabled", String.valueOf(item.getChecked()));
		}
		
		// also store the list of enabled (checked) DBs
		
		getPreferenceStore().setValue("enabled_config_db_path", createList(getEnabledItems()));
	}
	
	/**
	 * Returns checked rows in saved order: default rows first, then user rows, each in table
	 * order.
	 */
	private List<TableItem> getEnabledItems()
	{
		List<TableItem> enabledItems = new ArrayList<TableItem>();
		
		addEnabledItems(defaultDatabases, enabledItems);
		addEnabledItems(userDatabases, enabledItems);
		
		return enabledItems;
	}
	
	private void addEnabledItems(Table table, List<TableItem> items)
	{
		for (int i = 0; i < table.getItemCount(); i++)
		{
			TableItem item = table.getItem(i);
			if (item.getChecked())
				items.add(item);
		}
	}
	
	/**
	 * Appends at the end of the table; column 0 holds the name and column 1 the location, which
	 * the rest of the class reads by those indexes.
	 */
	private void addRow(Table table, String name, String location, boolean enabled)
	{
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, name);
		item.setText(1, location);
		item.setChecked(enabled);
	}
	
	private void resizeColumns(Table table)
	{
		for(TableColumn column: table.getColumns())
			column.pack();
	}
	
	/**
	 * Splits on the platform path separator and on line breaks; the tokenizer skips empty tokens,
	 * so repeated or trailing separators add no entries. Each token is decoded with
	 * RemoteDBHelper.
	 */
	protected String[] parseString(String stringList)
	{
		// The delimiters are single characters, so any of them inside a path would split it;
		// encoding in createList is paired with decoding here.
		StringTokenizer st = new StringTokenizer(stringList, File.pathSeparator + "\n\r");
		ArrayList<String> v = new ArrayList<String>();
		while (st.hasMoreTokens())
		{
			String itemPath = st.nextToken();
			String decodedPath = RemoteDBHelper.decodePath(itemPath);
			v.add(decodedPath);
		}

		return v.toArray(new String[v.size()]);
	}

	/**
	 * Joins the encoded location of each item, putting a separator after every entry including the
	 * last; for an empty list it returns an empty string.
	 */
	protected String createList(List<TableItem> items)
	{
		StringBuffer path = new StringBuffer("");

		for (TableItem item : items)
		{
			String itemPath = item.getText(1);
			String encodedString = RemoteDBHelper.encodePath(itemPath);
			path.append(encodedString);
			path.append(File.pathSeparator);
		}

		return path.toString();
	}

	@Override
	public int getNumberOfControls()
	{
		return 2;
	}
	
	/**
	 * Listeners are called only from the Rebuild button; adding the same listener twice makes it
	 * run twice.
	 */
	public void addListener(IConfigDBLocationListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(IConfigDBLocationListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The checks run in order: an unchecked default gives a warning; if there is none, duplicate
	 * user locations give one; then checked user roots are tested. A failing root replaces any
	 * earlier warning with its own message.
	 */
	protected void refreshValidState()
	{
		// Fires a VALUE event first if the checked list differs from the stored one, before
		// validity is recomputed.
		fireEvents();
		
		String oldError = errorMessage;
		boolean oldValidState = isValid;

		isValid = true;
		errorMessage = null;
		int totalItemCount = defaultDatabases.getItemCount();
		int itemCount;
		
		// checking if some default is not checked
		itemCount = totalItemCount;
		// Any unchecked default row sets the warning, but isValid stays true.
		for(int i = 0; i < itemCount; i++)
		{
			TableItem ti = defaultDatabases.getItem(i);
			if(!ti.getChecked())
			{
				errorMessage = PreferencesMessages.M_DISABLED_DEFAULT_WARN;
			}
		}
		
		// checking if two or more user configuration DBs have the same location
		itemCount = userDatabases.getItemCount();
		totalItemCount += itemCount;
		if(errorMessage == null)
		{
			// Compares every pair of user rows by location text, exactly and case-sensitively; the
			// break leaves only the inner loop, which is enough because the message is the same.
			for(int i = 0; i < itemCount; i++)
			{
				TableItem ti = userDatabases.getItem(i);
				for(int j = 0; j < itemCount; j++)
				{
					if(j != i)
					{
						if(ti.getText(1).equals(userDatabases.getItem(j).getText(1)))
						{
							errorMessage = PreferencesMessages.M_TWO_OR_MORE_PATHS_SAME;
							break;
						}
					}
				}
			}
		}
		
		// loop configuration databases to ensure they are valid
		if (totalItemCount > 0)
		{
			// Only checked user rows are tested; default rows and unchecked rows are never passed
			// to the root check.
			for (TableItem item : userDatabases.getItems())
			{
				if (item.getChecked() && !isDBRootValid(item.getText(1)))
				{
					isValid = false;
					break;
				}
			}
		}
		else
		{
			// With both tables empty there is nothing to load from, so the editor is invalid.
			isValid = false;
			errorMessage = PreferencesMessages.M_NO_CONFIG_DB_ROOT;
		}
		
		// Events fire only on a change of state or message, so repeated calls with the same
		// outcome stay silent; the Rebuild button is updated only here.
		if (isValid != oldValidState || messageHasChanged(oldError))
		{
			cmdRebuildDB.setEnabled(isValid);
			// fire valid state event
			fireValueChanged(IS_VALID, oldValidState, isValid);
		}
	}
	
	/**
	 * Does nothing before a store is set or the tables exist, which can happen when
	 * refreshValidState runs early.
	 */
	private void fireEvents()
	{
		if (getPreferenceStore() == null || (userDatabases == null || defaultDatabases == null))
			return;
		
		String items = createList(getEnabledItems());
		// The old value passed is the stored enabled list and the new value is built from the
		// current checkboxes, both in createList's format.
		if (!getPreferenceStore().getString("enabled_config_db_path").equals(items))
			fireValueChanged(VALUE, getPreferenceStore().getString("enabled_config_db_path"), items);
	}
	
	/**
	 * Did the message change
	 * 
	 * @param oldError
	 *            The old error message
	 * @return <code>true</code> if it changed, <code>false</code> otherwise
	 */
	private boolean messageHasChanged(String oldError)
	{
		if (errorMessage == null && oldError != null)
		{
			return true;
		}

		if (oldError == null && errorMessage != null)
		{
			return true;
		}

		// Covers the last case, both messages present: a change only if their texts differ.
		return (oldError != null && errorMessage != null) && !oldError.equals(errorMessage);
	}
	
	/**
	 * Test that the DB root path is valid.
	 * @param possibleRootName - the root path to test 
	 * @return true if it is a valid DB root path. Sets the 'errorMessage' field for any problems, and returns false. 
	 */
	private boolean isDBRootValid(String possibleRootName)
	{
		// ConfigDBHelper.checkDBRoot reports problems by throwing ConfigDatabaseException;
		// returning normally means the path passed.
		try
		{
			ConfigDBHelper.checkDBRoot(possibleRootName);
			return true;
		}
		catch (ConfigDatabaseException cbe)
		{
			// The exception's localized message replaces whatever warning the earlier checks set.
			errorMessage = cbe.getLocalizedMessage();
			return false;
		}
	}

	/**
	 * Reflects the last refreshValidState run, not the current table contents.
	 */
	public boolean isValid()
	{
		return isValid;
	}

	/**
	 *  Returns the error message that will be displayed when and if an error occurs.
	 *  @return the error message, or null if there is no error
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
