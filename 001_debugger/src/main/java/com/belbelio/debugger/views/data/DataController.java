/*
 * Fetches the target's data model and table records through the connection's command executor,
 * tracks the selected table for one data view, and keeps per-view state in the connection's
 * configuration data. Saved state covers the selected table, the link flag, per-table column
 * formats, outline configuration strings, column widths and selected primary ids. The constructor
 * registers the controller for debugger events and loads the saved outline and link state; each
 * update event calls refresh, which re-fires the selection event on another thread. getDataModel
 * fetches the model lazily, obtains a Database for this controller and restores the saved table.
 * fetchRecords feeds that Database, which the show and update methods query to highlight matching
 * records in other data views. saveOutlineConfiguration and restoreOutline round-trip an outline,
 * and mRestoringTables suppresses saves raised while a restore is running.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debug.core.interfaces.datamodel.IDataTableContent;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent;
import com.belbelio.debug.service.datamodel.IDataModelService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.IViewFilter;
import com.belbelio.debugger.util.UnfrozenFilter;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import gnu.trove.TIntIntHashMap;
import gnu.trove.TIntIntProcedure;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class DataController implements IDebuggerEventListener, Freezable {
	
	/**
	 * Prefix for every persisted key; each key is passed through mView.getPerViewAttributeTag, so
	 * each view instance stores its state under its own tag.
	 */
	private static final String STATE = "DataView"; //$NON-NLS-1$

	public static final String LINK_STATE = STATE + ".Linked"; //$NON-NLS-1$
	
	public static final String TABLE_KEY = STATE + ".Table"; //$NON-NLS-1$
	
	public static final String FORMATTED_TABLE_KEY = STATE + ".Formats"; //$NON-NLS-1$
	
	public static final String OUTLINE_CONFIGURATION_KEY = STATE + ".OutlineConfiguration"; //$NON-NLS-1$
	
	public static final String COLUMN_WIDTHS_KEY = STATE + ".ColumnWidthsMap"; //$NON-NLS-1$
	
	/**
	 * Runs as a command on the connection and returns only the first model in the service's list,
	 * or null when there is no data model service or the list is null or empty.
	 */
	private static class DataModelFetcher extends AbstractDebugCommand<IDataModel> {
		
		public DataModelFetcher() {
			super(false);
			setName("Fetching Data Model"); //$NON-NLS-1$
		}
		
		@Override
		protected IDataModel execute() throws DebugException, NoConnection {
			IDataModelService dataModelService = getService().getDataModelService();
			if (dataModelService != null) {
				List<IDataModel> models = dataModelService.getDataModels();
				if (models != null && !models.isEmpty()) {
					return models.get(0);
				}
			}
			return null;
		}
		
	}

	/**
	 * Fetches the content of one table; the constructor reads table.getID(), so the table must be
	 * non-null, and execute returns null when there is no data model service.
	 */
	private class RecordFetcher extends AbstractDebugCommand<IDataTableContent> {
		
		private IDataModelTable mTable;

		public RecordFetcher(IDataModelTable table) {
			super(false);
			mTable = table;
			setName("Fetching RTOS Data"); //$NON-NLS-1$
			setArgs(table.getID());
		}
		
		@Override
		protected IDataTableContent execute() throws DebugException, NoConnection {
			IDataModelService dataModelService = getService().getDataModelService();
			if (dataModelService != null) {
				return dataModelService.getRecords(mTable);
			}
			return null;
		}
	}

	/**
	 * Returned only when getFormatter gets a null table or field; in every other fallback the
	 * default comes from DataColumnFormatter.getDefaultFormatter(field).
	 */
	private static final DataColumnFormatter DEFAULT_FORMATTER = DataColumnFormatter.TEXT;
	
	private static final IViewFilter LINKED_VIEWS = new LinkedViewsFilter();

	/**
	 * Table id to a map of field id to formatter id, persisted per table under
	 * FORMATTED_TABLE_KEY.
	 */
	private HashMap<String, Map<String, String>> mFormatSelections = new HashMap<String, Map<String, String>>();

	private ConnectionController mConnection;
	
	/**
	 * Null until getDataModel succeeds on a connected connection.
	 */
	IDataModel mDataModel;

	/**
	 * Also serves as the lock that guards mSelectedTable, so selection changes and listener
	 * notification happen as one step.
	 */
	private HashSet<ITableSelectionListener> mTableSelectionListeners = new HashSet<ITableSelectionListener>();
	
	IDataModelTable mSelectedTable;

	private DebuggerPagedView mView;
	
	/**
	 * Table id to the string returned by Outline.getConfig, persisted as one whole map under
	 * OUTLINE_CONFIGURATION_KEY.
	 */
	private HashMap<String, String> mOutlineConfigurations = new HashMap<String, String>();
	
	/**
	 * Table id to a map of column id to column width.
	 */
	private HashMap<String, TIntIntHashMap> mOutlineWidths = new HashMap<String, TIntIntHashMap>();
	
	private boolean mFrozen = false;
	
	private boolean mLinked;
	
	/**
	 * Table id to the primary ids of the rows selected when the outline was last saved; used by
	 * restoreOutline to reselect rows.
	 */
	private HashMap<String, Set<String>> mSelectionsByTable = new HashMap<String, Set<String>>();
	
	private boolean mDirty;

	/**
	 * Set only when getDataModel fetches a non-null model; fetchRecords and the show and update
	 * methods use it, so they expect the model to have been fetched first.
	 */
	Database mDatabase;

	/**
	 * Concurrent set of table ids whose outline is being restored; saveOutlineConfiguration
	 * returns early for these ids.
	 */
	private ConcurrentSkipListSet<String> mRestoringTables = new ConcurrentSkipListSet<String>();

	/**
	 * Error text from the last fetchRecords call whose content reported an error; cleared at the
	 * start of each fetch that passes the table and OS support checks.
	 */
	private String mError;

	/**
	 * Captures the outline's selection, configuration string and column widths for the table, then
	 * persists the state of every known table.
	 */
	public void saveOutlineConfiguration(IDataModelTable table, Outline outline) {
		if (table == null || outline == null || outline.getModel() == null) {
			return;
		}
		
		if (mRestoringTables.contains(table.getID())) {
			/*
			 * Ignore events when restoring an outline
			 */
			return;
		}
		
		HashSet<String> selectedIds = new HashSet<String>();
		List<Row> selectedRows = outline.getModel().getSelectionAsList();
		for (Row row : selectedRows) {
			// Each row in the outline model is cast to RecordRow, so rows of another type would
			// throw here.
			String primaryId = ((RecordRow)row).getPrimaryId();
			if (primaryId != null) {
				selectedIds.add(primaryId);
			}
		}
		// An empty selection leaves the previously saved ids in place, so restoreOutline still
		// reselects them.
		if (selectedIds.size() > 0) {
			mSelectionsByTable.put(table.getID(), selectedIds);
		}
		
		mOutlineConfigurations.put(table.getID(), outline.getConfig());
		TIntIntHashMap widths = new TIntIntHashMap();
		for (Column column : outline.getModel().getColumns()) {
			widths.put(column.getID(), column.getWidth());
		}
		mOutlineWidths.put(table.getID(), widths);
		// Writes the state of every table in listTables, not only this one, since formats,
		// configurations and widths are stored under shared keys.
		saveOutlineState();
		
	}

	public void restoreOutline(IDataModelTable table, Outline outline) {
		// Marked before the configuration is applied so that save calls raised by the outline
		// during restore are ignored; the finally block clears the mark even if restoring throws.
		mRestoringTables.add(table.getID());
		try {
			TIntIntHashMap widths = mOutlineWidths.get(table.getID());
			
			String config = mOutlineConfigurations.get(table.getID());
			
			// With no saved configuration the outline's default is applied; the last flag passed
			// to applyConfig is true for the default and false for a saved configuration.
			if (config == null) {
				config = outline.getDefaultConfig();
				outline.applyConfig(config, false, true);
			} else {
				outline.applyConfig(config, false, false);
			}
			
			List<IDataModelField> fields = table.getFields();
			for (int i = 0; i < fields.size(); i++) {
				IDataModelField field = fields.get(i);
				// Columns are looked up by field index, so column ids are expected to match field
				// positions, and each column must be a DataColumn.
				DataColumn column = (DataColumn)outline.getModel().getColumnWithID(i);
				column.setFormatter(getFormatter(table, field));
				
				if (widths != null) {
					// A missing column id yields 0 from the Trove map, so the width > 0 check
					// leaves columns without a saved width at their current size.
					int width = widths.get(column.getID());
					if (width > 0) {
						column.setWidth(width);
						column.setPreferredWidth(width);
					}
				}
				
			}
			
			Set<String> selectedIds = mSelectionsByTable.get(table.getID());
			// The selection is cleared first so only saved ids end up selected; each saved id
			// scans all rows, and a row is selected when its primary id matches.
			outline.getModel().deselect();
			if (selectedIds != null) {
				for (String id : selectedIds) {
					for (Row row : outline.getModel().getRows()) {
						if (id.equals(((RecordRow)row).getPrimaryId())) {
							outline.getModel().select(row, true);
						}
					}
				}
			}
		} finally {
			mRestoringTables.remove(table.getID());
		}
		
	}

	/**
	 * mView is assigned before loading because both load methods build their keys with
	 * mView.getPerViewAttributeTag.
	 */
	public DataController(ConnectionController connection, DebuggerPagedView view) {
		mConnection = connection;
		mConnection.addDebuggerEventListener(this);
		mView = view;
		loadOutlineState();
		loadLinkState();
	}

	/**
	 * Re-fires the current selection so listeners reload it, for example after an update event or
	 * a freeze change.
	 */
	void updateSelectedTable() {
		synchronized (mTableSelectionListeners) {
			fireTableSelectionEvent(mSelectedTable);
		}
	}

	/**
	 * Select table in the view: fire selection event and save table id.
	 * @param table
	 */
	public void setSelectedTable(IDataModelTable table) {
		// The assignment and the notification share one lock, so getSelectedTable cannot return a
		// table whose event has not been fired yet; persisting happens after the lock is released.
		synchronized (mTableSelectionListeners) {
			mSelectedTable = table;
			fireTableSelectionEvent(table);
		}
		saveCurrentTableState();
	}

	private void saveCurrentTableState() {
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			// A null id is stored when nothing is selected.
			config.setAttribute(mView.getPerViewAttributeTag(TABLE_KEY), mSelectedTable == null ? null : mSelectedTable.getID());
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	private void saveLinkState() {
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			config.setAttribute(mView.getPerViewAttributeTag(LINK_STATE), Boolean.toString(mLinked));
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	private void loadLinkState() {
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			// Falls back to "true" when nothing has been saved, so new views start linked; if a
			// CoreException is thrown, mLinked keeps its field default of false.
			String sLink = config.getAttribute(mView.getPerViewAttributeTag(LINK_STATE), Boolean.TRUE.toString());
			mLinked = Boolean.parseBoolean(sLink);
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * Formats and widths are written as per-table items of a map attribute, while the outline
	 * configurations are written as one whole map.
	 */
	private void saveOutlineState() {
		ConfigurationData config = mConnection.getConfigurationData();
		List<String> tables;
		try {
			tables = listTables();
			if (!tables.isEmpty()) {
				for (String table : tables) {
					Map<String, String> formats = mFormatSelections.get(table);
					if (formats != null && !formats.isEmpty()) {
						config.setAttributeMapItem(mView.getPerViewAttributeTag(FORMATTED_TABLE_KEY), table, formats);
					} else {
						config.setAttributeMapItem(mView.getPerViewAttributeTag(FORMATTED_TABLE_KEY), table, null);
					}
					
					if (mOutlineConfigurations != null && !mOutlineConfigurations.isEmpty()) {
						config.setAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), mOutlineConfigurations);
					} else {
						config.setAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), (Map)null);
					}
					
					TIntIntHashMap widths = mOutlineWidths.get(table);
					if (widths != null && !widths.isEmpty()) {
						// Widths are turned into string pairs for the string-based configuration
						// store, so column 2 with width 120 is stored as "2" to "120".
						final HashMap<String, String> stringWidths = new HashMap<String, String>();
						widths.forEachEntry(new TIntIntProcedure() {
							
							@Override
							public boolean execute(int key, int value) {
								stringWidths.put(Integer.toString(key), Integer.toString(value));
								return true;
							}
						});
						config.setAttributeMapItem(mView.getPerViewAttributeTag(COLUMN_WIDTHS_KEY), table, stringWidths);
					} else {
						config.setAttributeMapItem(mView.getPerViewAttributeTag(COLUMN_WIDTHS_KEY), table, null);
					}
				}
			} else {
				// When no table has any state, all three attributes are cleared.
				config.setAttributeMap(mView.getPerViewAttributeTag(FORMATTED_TABLE_KEY), null);
				config.setAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), (Map)null);
				config.setAttributeMap(mView.getPerViewAttributeTag(COLUMN_WIDTHS_KEY), null);
			}
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	/**
	 * Union of every table id that has formats, a configuration or widths; the HashSet drops
	 * duplicates and leaves the order unspecified.
	 */
	private List<String> listTables() {
		HashSet<String> tables = new HashSet<String>();
		tables.addAll(mFormatSelections.keySet());
		tables.addAll(mOutlineConfigurations.keySet());
		tables.addAll(mOutlineWidths.keySet());
		return new ArrayList<String>(tables);
	}

	/**
	 * Called from getDataModel; if the saved id matches a table in the model, setSelectedTable
	 * fires the event and writes the id back, and if no table matches, the selection is left
	 * unchanged.
	 */
	private void loadCurrentTableState() {
		if (mDataModel == null) {
			mSelectedTable = null;
			return;
		}
		
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			String sTable = config.getAttribute(mView.getPerViewAttributeTag(TABLE_KEY), (String)null);
			if (sTable != null) {
				for (IDataModelTable table : mDataModel.getTables()) {
					if (sTable.equals(table.getID())) {
						setSelectedTable(table);
					}
				}
			}
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	private void loadOutlineState() {
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			// Each in-memory map is cleared before reading, so a load replaces the state instead
			// of merging into it.
			mFormatSelections.clear();
			Map<String, Map<String, String>> formatMap = config.getAttributeMap(mView.getPerViewAttributeTag(FORMATTED_TABLE_KEY));
			if (formatMap != null ) {
				for (Entry<String, Map<String, String>> entry : formatMap.entrySet()) {
					mFormatSelections.put(entry.getKey(), entry.getValue());
				}
			}
			
			mOutlineConfigurations.clear();
			Map<String, String> configurationMap = config.getAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), (Map)null);
			if (configurationMap != null) {
				for (Entry<String, String> entry : configurationMap.entrySet()) {
					mOutlineConfigurations.put(entry.getKey(), entry.getValue());
				}
			}
			
			mOutlineWidths.clear();
			Map<String, Map<String, String>> stringWidthsMap = config.getAttributeMap(mView.getPerViewAttributeTag(COLUMN_WIDTHS_KEY));
			if (stringWidthsMap != null) {
				for (Entry<String, Map<String, String>> mapEntry : stringWidthsMap.entrySet()) {
					TIntIntHashMap map = new TIntIntHashMap();
					for (Entry<String, String> entry : mapEntry.getValue().entrySet()) {
						// An entry that fails to parse is logged and skipped, but the rest of that
						// table's widths are kept; for example "3" to "abc" drops only column 3.
						try {
							int key = Integer.parseInt(entry.getKey());
							int value = Integer.parseInt(entry.getValue());
							map.put(key, value);
						} catch (NumberFormatException parseException) {
							DebuggerPlugin.log(parseException);
						}
					}
					mOutlineWidths.put(mapEntry.getKey(), map);
				}
			}
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	public IDataModelTable getSelectedTable() {
		synchronized (mTableSelectionListeners) {
			return mSelectedTable;
		}
	}

	public void addTableSelectionListener(ITableSelectionListener listener) {
		synchronized (mTableSelectionListeners) {
			mTableSelectionListeners.add(listener);
		}
	}

	public void removeTableSelectionListener(ITableSelectionListener listener) {
		synchronized (mTableSelectionListeners) {
			mTableSelectionListeners.remove(listener);
		}
	}
	
	/**
	 * Listeners are called while the lock is held, in the unspecified order of the HashSet; adding
	 * the same listener twice has no effect.
	 */
	private void fireTableSelectionEvent(IDataModelTable table) {
		synchronized (mTableSelectionListeners) {
			for (ITableSelectionListener listener : mTableSelectionListeners) {
				listener.tableSelected(table);
			}
		}
	}
	

	/**
	 * Re-fires the selection on another thread instead of the caller's thread.
	 */
	public void refresh() {
		Task.callOnAnotherThread(new Runnable() {
			
			@Override
			public void run() {
				updateSelectedTable();
			}
		});
		
	}
	
	/**
	 * Synchronized, so concurrent callers trigger one fetch; when disconnected it returns null but
	 * keeps any cached model. After an interrupt or a failed fetch mDataModel stays null, so the
	 * next call tries again.
	 */
	public synchronized IDataModel getDataModel() {
		if (!mConnection.isConnected()) {
			return null;
		}
		
		if (mDataModel == null) {
			try {
				mDataModel = fetchDataModel(mConnection);
				if (mDataModel != null) {
					mDatabase = Database.getInstance(this);
				}
				// Runs even when the fetched model is null, in which case the selection is reset
				// to null.
				loadCurrentTableState();
			} catch (InterruptedException exception) {
			} catch (ExecutionException exception) {
				DebuggerPlugin.log(DataController_LS.CANNOT_FETCH_MODEL, exception);
			}
		}
		return mDataModel;
	}
	
	/**
	 * Blocks until the fetch command completes and returns its result.
	 */
	public static IDataModel fetchDataModel(ConnectionController connection) throws InterruptedException, ExecutionException {
		return connection.execute(new DataModelFetcher()).get();
	}

	/**
	 * Returns null for a null table, when OS support is not ENABLED, for null content, on failure
	 * or interruption, and when the content reports an error (stored in mError). On success the
	 * records go into the Database and the dirty flag is cleared.
	 */
	public List<IDataModelRecord> fetchRecords(IDataModelTable table) {
		if (table == null || mConnection.getOSSupportStateManager().getOSSupportState() != OSSupportStateChangedEvent.OSSupportState.ENABLED) {
			return null;
		}
		
		mError = null;
		try {
			IDataTableContent content = mConnection.execute(new RecordFetcher(table)).get();
			if (content == null) {
				return null;
			}
			if (content.hasError()) {
				mError = content.getError();
				return null;
			}
			List<IDataModelRecord> records = content.getRecords();
			mDatabase.updateRecords(table, records);
			markDirty(false);
			return records;
		} catch (InterruptedException exception) {
		} catch (ExecutionException exception) {
			DebuggerPlugin.log(MessageFormat.format(DataController_LS.CANNOT_FETCH_RECORDS, table.getTitle()), exception);
		}
		return null;
	}

	public ConnectionController getConnection() {
		return mConnection;
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	/**
	 * Every update event triggers a refresh, whatever its type.
	 */
	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event) {
		refresh();
	}

	/**
	 * Drops the persisted and in-memory formats, widths and outline configuration of the selected
	 * table, so the next restore uses the outline's default. The saved row selection in
	 * mSelectionsByTable is kept.
	 */
	public void resetCurrentTable() {
		if (mSelectedTable == null) {
			return;
		}
		String table = mSelectedTable.getID();
		ConfigurationData config = mConnection.getConfigurationData();
		try {
			config.setAttributeMapItem(mView.getPerViewAttributeTag(FORMATTED_TABLE_KEY), table, null);
			config.setAttributeMapItem(mView.getPerViewAttributeTag(COLUMN_WIDTHS_KEY), table, null);
			// The configuration map is read back, the entry is removed, and the map is written
			// again, or cleared when no other table remains.
			Map<String, String> configurations = config.getAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), (Map)null);
			if (configurations != null) {
				configurations.remove(table);
			}
			if (configurations != null && !configurations.isEmpty()) {
				config.setAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), configurations);
			} else {
				config.setAttribute(mView.getPerViewAttributeTag(OUTLINE_CONFIGURATION_KEY), (Map)null);
			}
			
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
		mFormatSelections.remove(table);
		mOutlineConfigurations.remove(table);
		mOutlineWidths.remove(table);
		
	}

	/**
	 * formatter.getId() is called, so the formatter must be non-null; the choice is persisted at
	 * once through saveOutlineState.
	 */
	public void setFormatter(IDataModelTable table, IDataModelField field, DataColumnFormatter formatter) {
		if (table == null || field == null) {
			return;
		}
		
		Map<String, String> tableFormats = mFormatSelections.get(table.getID());
		if (tableFormats == null) {
			tableFormats = new HashMap<String, String>();
			mFormatSelections.put(table.getID(), tableFormats);
		}
		tableFormats.put(field.getID(), formatter.getId());
		
		saveOutlineState();
	}

	/**
	 * Falls back to the field's default when the table has no formats, when the field has no saved
	 * id, or when the saved id is not a known formatter.
	 */
	public DataColumnFormatter getFormatter(IDataModelTable table, IDataModelField field) {
		if (table == null || field == null) {
			return DEFAULT_FORMATTER;
		}
		
		Map<String, String> tableFormats = mFormatSelections.get(table.getID());
		if (tableFormats == null) {
			return DataColumnFormatter.getDefaultFormatter(field);
		}
		
		String format = tableFormats.get(field.getID());
		if (format == null) {
			return DataColumnFormatter.getDefaultFormatter(field);
		}
		
		DataColumnFormatter formatter = DataColumnFormatter.getFormatter(format);
		if (formatter == null) {
			return DataColumnFormatter.getDefaultFormatter(field);
		}
		
		return formatter;
	}


	/**
	 * mDataModel must be non-null. Shows the data view for tableId, switches it to that table if
	 * needed, then on the UI thread highlights the records related to the selected rows. The
	 * current table is captured first so that a later selection change does not affect the query.
	 */
	public void showRelatedRecords(final String tableId, final List<Row> selectedRows, final boolean select) {
		IDataModelTable table = mDataModel.getTable(tableId);
		if (table == null) {
			return;
		}
		final DataView view = DataView.showDataView(tableId, mView.getBoundContext());
		if (view == null) {
			return;			
		}

		if (view.getCurrentTable() != table) {
			view.setTable(table);
		}
		final IDataModelTable thisTable = mSelectedTable;
		UITask.callOnUIThread(new Runnable() {

			@Override
			public void run() {
				final List<IDataModelRecord> records = getRecords(selectedRows);
				final Collection<IDataModelRecord> relatedRecords = mDatabase.getRelatedRecords(tableId, thisTable, records);
				if (relatedRecords != null) {
					view.highlightRecords(relatedRecords, true, select);
				}
			}
		});
	}

	/**
	 * Like showRelatedRecords, but the target table is the field's linked table and the Database
	 * is queried for records linked through that field.
	 */
	public void showLinkedRecords(final IDataModelField field, final List<Row> selectedRows, final boolean select) {
		IDataModelTable table = mDataModel.getTable(field.getLinkedTableID());
		if (table == null) {
			return;
		}
		final DataView view = DataView.showDataView(table.getID(), mView.getBoundContext());
		if (view == null) {
			return;			
		}
		if (view.getCurrentTable() != table) {
			view.setTable(table);
		}
		final IDataModelTable thisTable = mSelectedTable;
		UITask.callOnUIThread(new Runnable() {

			@Override
			public void run() {
				final List<IDataModelRecord> records = getRecords(selectedRows);
				final Collection<IDataModelRecord> linkedRecords = mDatabase.getLinkedRecords(field, thisTable, records);
				if (linkedRecords != null) {
					view.highlightRecords(linkedRecords, true, select);
				}
			}

		});
	}

	/**
	 * Highlights matching records in every other open data view in the same bound context that
	 * passes LINKED_VIEWS. A null row list gives an empty record selection.
	 */
	public void updateLinkedTables(List<Row> selectedRows, DebuggerPagedView currentView, boolean scroll) {
		List<IDataModelRecord> selectedRecords = getRecords(selectedRows);
		for (DebuggerPagedView view : DebuggerUtils.findOpenViews("debugger.view.DataView", currentView.getBoundContext(), LINKED_VIEWS)) { //$NON-NLS-1$
			if (view == currentView) {
				continue;
			}
			IPage page = view.getCurrentPage();
			if (page instanceof DataPage) {
				DataPage dataPage = (DataPage)page;
				Collection<IDataModelRecord> linkedRecords = mDatabase.getLinkedAndRelatedRecords(dataPage.getCurrentTable(), mSelectedTable, selectedRecords);
				dataPage.highlightRecords(linkedRecords, scroll, false);
			}
		}
	}

	/**
	 * Rows that are not RecordRow instances are skipped, and a null list gives an empty result.
	 */
	static ArrayList<IDataModelRecord> getRecords(List<Row> selectedRows) {
		ArrayList<IDataModelRecord> selectedRecords = new ArrayList<IDataModelRecord>();
		if (selectedRows != null) {
			for (Row row : selectedRows) {
				if (row instanceof RecordRow) {
					selectedRecords.add(((RecordRow)row).getRecord());
				}
			}
		}
		return selectedRecords;
	}

	/**
	 * Refreshes so listeners re-read the selection under the new frozen state.
	 */
	@Override
	public void setFrozen(boolean frozen) {
		mFrozen = frozen;
		refresh();
	}

	@Override
	public boolean isFrozen() {
		return mFrozen;
	}

	/**
	 * Does nothing when the value is unchanged. On unlinking, the other linked views receive an
	 * empty selection before listeners are notified.
	 */
	public void setLinked(boolean linked) {
		if (mLinked == linked) {
			return;
		}
		mLinked = linked;
		saveLinkState();
		refresh();
		if (!mLinked) {
			updateLinkedTables(null, mView, false);
		}
		fireTableSelectionEvent(mSelectedTable);
	}

	public boolean isLinked() {
		return mLinked;
	}
	
	/**
	 * Matches only data views whose current page is a DataPage with a linked controller and a
	 * selected table, then applies the unfrozen check of the parent filter.
	 */
	public static class LinkedViewsFilter extends UnfrozenFilter {

		@Override
		public boolean matches(IViewPart part) {
			if (part instanceof DataView) {
				DataView view = (DataView)part;
				IPage page = view.getCurrentPage();
				if (page instanceof DataPage) {
					DataPage dataPage = (DataPage)page;
					if (dataPage.getController().isLinked() && dataPage.getController().getSelectedTable() != null) {
						return super.matches(part);
					}
				}
			}
			return false;
		}
		
	}

	/**
	 * Set by callers; fetchRecords clears it after each successful fetch.
	 */
	public void markDirty(boolean dirty) {
		mDirty = dirty;
	}
	
	public boolean isDirty() {
		return mDirty;
	}

	public IDataModel getModel() {
		return mDataModel;
	}

	public String getError() {
		return mError;
	}
}
