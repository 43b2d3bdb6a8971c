package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Contains the database synchronized with the records sent from the datamodel
 */
public class Database implements IControllerStateChangeListener {
    /**
     * One Database per data model, keyed by model ID and shared by every controller on that model.
     */
    private static HashMap<String, Database> sDatabases = new HashMap<String, Database>();
    private IDataModel mModel;

    /**
     * Returns null when the controller has no model. Otherwise the Database for that model ID is
     * created on first use and reused afterwards.
     */
    public static Database getInstance(DataController controller) {
        IDataModel model = controller.getModel();
        if (model == null) {
            return null;
        }
        Database db = sDatabases.get(model.getID());
        if (db == null) {
            db = new Database(controller);
            sDatabases.put(model.getID(), db);
        }
        return db;
    }

    /**
     * Active tables
     */
    private HashMap<String, TableData> mTableDataByTableId = new  HashMap<String, TableData>();

    /**
     * Connection
     */
    private ConnectionController mConnection;


    /**
     * The controller's model must be non-null, since it is read right away. Building a Database
     * here does not add it to the shared map; only getInstance does that.
     */
    public Database(DataController controller) {
        mConnection = controller.getConnection();
        // Registered so the Database can drop itself from the map once the connection closes.
        mConnection.getState().addControllerStateChangeListener(this);
        mModel = controller.getModel();

        for (IDataModelTable table : mModel.getTables()) {
            mTableDataByTableId.put(table.getID(), new TableData(table));
        }
    }

    /**
     * @param tableId
     * @return the table model object for the specified id
     */
    public IDataModelTable getTableById(String tableId) {
       TableData table = mTableDataByTableId.get(tableId);
       if (table != null) {
          return table.getModelTable();
       }
       return null;
    }

    /**
     * Update records for table
     *
     * @param table
     * @param records
     */
   public void updateRecords(IDataModelTable table, List<IDataModelRecord> records) {
         // The table must have been in the model when this Database was built; otherwise there is
         // no entry and the next line throws.
         TableData recordTableData = mTableDataByTableId.get(table.getID());
         recordTableData.updateRecords(records);

        // After any update, every table is matched against every table, itself included, so
        // self-referencing keys are covered. With 4 tables this is 16 calls.
        // ForeignKeyData.updateRecords returns at once for tables its field does not link to.
        Collection<TableData> tables = mTableDataByTableId.values();
        for (TableData tableData : tables) {
            for (TableData foriegnTableData : tables) {
                tableData.updateForeignRecords(foriegnTableData);
            }
        }
    }

    /**
     * @param tableId
     * @param selectedTable
     * @param selectedRecords
     * @return all records related to selected records in row table
     */
    public Collection<IDataModelRecord>  getRelatedRecords(String tableId, IDataModelTable selectedTable, List<IDataModelRecord> selectedRecords) {
        // Returns null for an unknown table ID.
        TableData tableData = mTableDataByTableId.get(tableId);
        if (tableData != null) {
            return tableData.getRelatedRecords(selectedTable, selectedRecords);
        }
        return null;
    }

    /**
     * @param linkedField
     * @param selectedTable
     * @param selectedRecords
     * @return all records linke to selected records in row table
     */
    public Collection<IDataModelRecord>  getLinkedRecords(IDataModelField linkedField, IDataModelTable selectedTable, List<IDataModelRecord> selectedRecords) {
        // The lookup goes to the table the field links to, not to selectedTable.
        TableData tableData = mTableDataByTableId.get(linkedField.getLinkedTableID());
        if (tableData != null) {
            return tableData.getLinkedRecords(linkedField, selectedRecords);
        }
        return null;
    }

    /**
     * @param targetTable
     * @param selectedTable
     * @param selectedRecords
     * @return all records linked and related to selection in row table
     */
    public Collection<IDataModelRecord> getLinkedAndRelatedRecords(IDataModelTable targetTable, IDataModelTable selectedTable, List<IDataModelRecord> selectedRecords) {
        // Unlike its sibling methods, this returns an empty set rather than null when the table ID
        // is unknown.
        Collection<IDataModelRecord> linkedAndRelatedRecords = new HashSet<IDataModelRecord>();
        TableData tableData = mTableDataByTableId.get(targetTable.getID());
        if (tableData != null) {
            linkedAndRelatedRecords.addAll(tableData.getLinkedAndRelatedRecords(selectedTable, selectedRecords));
        }

        return linkedAndRelatedRecords;
    }

    /**
     * Clean out record data.
     */
    public void dispose() {
        // Only removes the shared-map entry. A later getInstance for the same model ID builds a
        // new Database.
        sDatabases.remove(mModel.getID());
    }

    /**
     * Container for data related to foreign key fields.
     */
    public class ForeignKeyData {
        /**
         * Foreign key table
         */
        private TableData mTable;

        /**
         * Foreign key value for this table
         */
        private IDataModelField mField;

        /**
         * Data for foreign field
         */
        private HashMap<String, List<IDataModelRecord>> mForeignRecords = new HashMap<String, List<IDataModelRecord>>();

        /**
         * Foreign key records cached
         */
        private boolean mIsPopulated;

        @Override
        public String toString() {
           return mTable.getModelTable().getID() + ": " + mField.getID();
        }


        /**
         * Constructor
         *
         * @param table
         * @param field
         */
        public ForeignKeyData(TableData table, IDataModelField field){
            mTable = table;
            mField = field;
            mIsPopulated = false;
        }

        /**
         * @param foreignKey
         * @return record for given foreign key
         */
        public List<IDataModelRecord> getRecordsForForeignKey(String foreignKey) {
            // A miss returns a new empty list that is not stored. A hit returns the cached list
            // itself.
            List<IDataModelRecord> records = mForeignRecords.get(foreignKey);
            if (records == null) {
                records = new ArrayList<IDataModelRecord>();
            }
            return records;
        }

        /**
         * Update the records which depend on this foreign key
         */
        public void updateRecords(TableData foreignTable) {
            // Only the table this field links to can change the key-to-record mapping.
            if (!foreignTable.getModelTable().getID().equals(mField.getLinkedTableID())) {
                return;
            }
            // A linked table with no records yet has nothing to look up; the index is rebuilt
            // once it receives records.
            if (!foreignTable.isPopulated()) {
                return;
            }

            mForeignRecords.clear();

            // getRecords returns a copy, or null when this table has never received records. In
            // that case the map stays cleared and the populated flag is left unchanged.
            List<IDataModelRecord> records = mTable.getRecords();
            if (records != null) {
                for (IDataModelRecord tableRecord : records) {
                    String foreignKey = RecordUtils.getRawDataAsText(mField, tableRecord);
                    // Records with no foreign key value are not indexed. For example, A and B with
                    // key "3" and C with key "" give {"3": [A, B]}.
                    if (foreignKey == null || foreignKey.isEmpty() ) {
                       continue;
                    }

                    List<IDataModelRecord> foreignRecords = mForeignRecords.get(foreignKey);
                    if (foreignRecords == null) {
                        foreignRecords = new ArrayList<IDataModelRecord>();
                        mForeignRecords.put(foreignKey, foreignRecords);
                    }

                    foreignRecords.add(tableRecord);
                }

                mIsPopulated = true;
            }
        }

        public void clear() {
            mIsPopulated = false;
            mForeignRecords.clear();
        }

        /**
         * @return the foreign key field
         */
        public IDataModelField getForeignKeyField() {
            return mField;
        }

        public TableData getTableData() {
            return mTable;
        }

        public boolean isPopulated() {
            return mIsPopulated;
        }
    }

    /**
     * Containes all the data cached for each table
     */
    public class TableData {
        /**
         * The table model object for the data
         */
        private IDataModelTable mTable;

        private List<IDataModelRecord> mRecords;

        /**
         * Table records mapped by their primary key
         */
        private HashMap<String, IDataModelRecord> mRecordsByPrimaryKey = new HashMap<String, IDataModelRecord>();

        /**
         * The primary key fields
         */
        private IDataModelField mPrimaryKeyField;

        /**
         * Foreign records
         */
        private HashMap<String, ForeignKeyData> mForeignKeyDataMap = new HashMap<String, ForeignKeyData>();

        /**
         * Whether this table has records
         */
        private volatile boolean mIsPopulated;


        @Override
        public String toString() {
           return mTable.getID();
        }

        /**
         * Constructor
         */
        public TableData(IDataModelTable table) {
            mTable = table;
            // A table without a primary key field counts as populated from the start. One with
            // such a field waits for updateRecords; if several fields are primary, the last one
            // wins.
            mIsPopulated = true;

            for (IDataModelField field : mTable.getFields()) {
                if (field.isPrimaryID()) {
                    mPrimaryKeyField = field;
                    mIsPopulated = false;
                }

                if (field.getLinkedTableID() != null){
                    // Only fields that link to another table get foreign key tracking, keyed by
                    // field ID.
                    mForeignKeyDataMap.put(field.getID(), new ForeignKeyData(this, field));
                }
            }
        }



        /**
         * @param selectedRecords
         * @param selectedTable
         * @return all records related ot selected records
         */
        public Collection<IDataModelRecord> getRelatedRecords(IDataModelTable selectedTable, List<IDataModelRecord> selectedRecords) {
            // Finds records of this table whose foreign key field points at the selected records.
            // Results are deduplicated by this table's primary key.
            HashMap<String, IDataModelRecord> targetRecords = new HashMap<String, IDataModelRecord>();
            for (ForeignKeyData foreignKeyData : mForeignKeyDataMap.values()) {
                if (foreignKeyData.getForeignKeyField().getLinkedTableID().equals(selectedTable.getID())) {
                    for (IDataModelRecord record : selectedRecords) {
                        String key = RecordUtils.getPrimaryKey(selectedTable, record);
                        List<IDataModelRecord> mappedRecords = foreignKeyData.getRecordsForForeignKey(key);
                        for (IDataModelRecord mappedRecord : mappedRecords) {
                            targetRecords.put(RecordUtils.getPrimaryKey(mTable, mappedRecord), mappedRecord);
                        }
                    }
                }
            }
            return targetRecords.values();
        }

        /**
         * @param linkedField
         * @param selectedRecords
         * @return all records linked to selected records
         */
        public Collection<IDataModelRecord> getLinkedRecords(IDataModelField linkedField, List<IDataModelRecord> selectedRecords) {
            // Finds this table's records referenced by linkedField on the selected records. The
            // result is always empty for a table with no primary key field, since no index is
            // built for it.
            HashMap<String, IDataModelRecord> targetRecords = new HashMap<String, IDataModelRecord>();

            for (IDataModelRecord record : selectedRecords) {
                String key = RecordUtils.getRawDataAsText(linkedField, record);
                if (key != null && !key.isEmpty()) {
                    IDataModelRecord mappedRecord = mRecordsByPrimaryKey.get(key);
                    if (mappedRecord != null) {
                        targetRecords.put(key, mappedRecord);
                    }
                }
            }
            return targetRecords.values();
        }

        /**
         * @param selectedRecords
         * @param selectedTable
         * @return all records linked and related to selection in given table
         */
        public Collection<IDataModelRecord> getLinkedAndRelatedRecords(IDataModelTable selectedTable, List<IDataModelRecord> selectedRecords) {
            // Covers both directions: first, records here that reference the selection; then,
            // records here that the selection references.
            HashMap<String, IDataModelRecord> targetRecords = new HashMap<String, IDataModelRecord>();
            for (ForeignKeyData foreignKeyData : mForeignKeyDataMap.values()) {
                if (foreignKeyData.getForeignKeyField().getLinkedTableID().equals(selectedTable.getID())) {
                    for (IDataModelRecord record : selectedRecords) {
                        String key = RecordUtils.getPrimaryKey(selectedTable, record);
                        List<IDataModelRecord> mappedRecords = foreignKeyData.getRecordsForForeignKey(key);
                        for (IDataModelRecord mappedRecord : mappedRecords) {
                            targetRecords.put(RecordUtils.getPrimaryKey(mTable, mappedRecord), mappedRecord);
                        }
                    }
                }
            }

            // Entries are keyed by key text in both loops, so a record found both ways appears
            // once only when both texts match.
            for (IDataModelRecord record : selectedRecords) {
                for (IDataModelField field : selectedTable.getFields()) {
                    if (mTable.getID().equals(field.getLinkedTableID())) {
                        String key = RecordUtils.getRawDataAsText(field, record);
                        if (key != null && !key.isEmpty()) {
                            IDataModelRecord mappedRecord = mRecordsByPrimaryKey.get(key);
                            if (mappedRecord != null) {
                                targetRecords.put(key, mappedRecord);
                            }
                        }
                    }
                }
            }

            return targetRecords.values();
        }

        /**
         * Returns a copy, so callers can iterate while records are replaced. Returns null before
         * the first update.
         */
        public List<IDataModelRecord> getRecords() {
            if (mRecords == null) {
                return null;
            }
            return new ArrayList<IDataModelRecord>(mRecords);
        }

        /**
         * Update the records
         *
         * @param records
         */
        public void updateRecords(List<IDataModelRecord> records) {
            // The list is kept as given, not copied. It must be non-null when the table has a
            // primary key field.
            mIsPopulated = true;
            mRecords = records;

            if (mPrimaryKeyField == null) {
               return; //no primary key so no caching enabled
            }

            // Records sharing a primary key collapse into one entry, and the later record wins.
            mRecordsByPrimaryKey.clear();
            for (IDataModelRecord record : records) {
                String mappedKey = RecordUtils.getPrimaryKey(getModelTable(), record) ;
                mRecordsByPrimaryKey.put(mappedKey, record);
            }
        }

        /**
         * Updates the foreign key data of this table against the given foreign table
         *
         * @param foreignTable
         */
        public void updateForeignRecords(TableData foreignTable) {
            for (ForeignKeyData foreignKeyData : mForeignKeyDataMap.values()) {
                foreignKeyData.updateRecords(foreignTable);
            }
        }

        /**
         * @return the model object for this
         */
        public IDataModelTable getModelTable() {
            return mTable;
        }


        /**
         * @param key
         * @return record mapped to given key
         */
        public IDataModelRecord getRecordByPrimaryKey(String key) {
            return mRecordsByPrimaryKey.get(key);
        }

        /**
         * Clear cached information about table
         */
        public void clear() {
            // The record list itself is kept, so getRecords still returns the old records after
            // this.
            mIsPopulated = false;
            mRecordsByPrimaryKey.clear();
        }

        /**
         * @return whether this table has records
         */
        public boolean isPopulated() {
            // Volatile so the flag can be read from another thread without locking.
            return mIsPopulated;
        }


    }

    @Override
    public void controllerStateChanged(ControllerState state) {
        // Events for other connections are ignored. Once mConnection is null, later events are
        // ignored too, unless a state reports no controller.
        if (state.getController() != mConnection) {
            return;
        }

        if (state.isClosed()) {
            // Unregisters before dropping references, so this Database gets no further events from
            // the closed connection.
            state.removeControllerStateChangeListener(this);
            dispose();
            mConnection = null;
        }
    }
}
