/*
 * Shows the master-to-channel associations of a Configuration in an editable JFace table and
 * writes them back once they validate. The table has an add/delete icon column, a master column
 * that is built only for STM encoding, a channel text column and an encoding combo column. A
 * ContentProvider builds one Record per master from Configuration.listMasters and always appends a
 * shared new-record row. Every edit, click or reset changes a Record, which re-parses its channel
 * text, and then calls ConfigurationDialog.validate when a dialog is set. ContentProvider.validate
 * checks parse errors first, then overlaps between records, and only when both pass does it
 * rewrite the configuration's masters. setConfiguration must come before updateFromConfiguration,
 * because building the table reads mConfiguration.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.eclipse.toolkit.widget.Colors;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Allow viewing & editing of the master / channel associations.
 */
public class ChannelTable extends Composite implements Listener
{

    /**
     * Shown in the master and encoding cells of the new-record row and for masters below zero; it
     * is also the starting channel text of a Record.
     */
    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Gives the encoding type that decides the columns, combo items and parsing; it must be
     * non-null before createTableViewer runs.
     */
    Configuration mConfiguration;
    /**
     * Stays null until the first updateFromConfiguration; each rebuild replaces it with a new
     * viewer and table.
     */
    TableViewer mViewer;

    private TableViewerColumn mMasterColumn;
    private TableViewerColumn mChannelsColumn;
    private TableViewerColumn mIconColumn;
    private TableViewerColumn mEncodingColumn;
    /**
     * Pop-up menu with the single reset item; it is parented to the shell, not the table, so it is
     * disposed explicitly with the table or on rebuild.
     */
    private Menu mTableMenu;

    /**
     * Replaced on every rebuild; clear and reset use it without a null check, so they need the
     * table to have been built first.
     */
    ContentProvider mContentProvider;
    /**
     * Optional; when set, every path that changes records calls its validate so the dialog can
     * show the result.
     */
    ConfigurationDialog mConfigurationDialog;
    
    /**
     * No table is created here; updateFromConfiguration builds it.
     */
    public ChannelTable(Composite parent, int style) 
    {
        super(parent, style);
    }
    
    /**
     * Create the table control.
     */
    private void createTableViewer()
    {
        // TableColumnLayout sizes the columns from the pixel and weight data set below and expects
        // the table to be the composite's only child.
        final TableColumnLayout layout = new TableColumnLayout();
        setLayout(layout);
        
        // On a rebuild the old table's listeners are removed before it is disposed, so its Dispose
        // event does not reach handleEvent; the menu is disposed here instead.
        if (mViewer != null) {
            Table table = mViewer.getTable();
            table.removeListener(SWT.MenuDetect, this);
            table.removeListener(SWT.MouseDown, this);
            table.removeListener(SWT.Dispose, this);

            table.dispose();
            
            if (mTableMenu != null) {
                mTableMenu.dispose();
            }
        }
        
        mViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);

        final Table table = mViewer.getTable();
        // This composite handles all three event types itself; see handleEvent.
        table.addListener(SWT.MenuDetect, this);
        table.addListener(SWT.Dispose, this);
        table.addListener(SWT.MouseDown, this);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        mTableMenu = new Menu(table.getShell(), SWT.POP_UP);
        MenuItem resetMenu = new MenuItem(mTableMenu,SWT.POP_UP);
        resetMenu.setText(ChannelTable_LS.RESET_MENU);
        resetMenu.addListener(SWT.Selection, new Listener(){
        
            @Override
            public void handleEvent(Event event)
            {
                // Selecting the trailing new-record row gives an index equal to the record count,
                // for which resetRecord returns null.
                int selectionIndex = table.getSelectionIndex();
                if (selectionIndex >= 0) {
                    // Record.reset replaces only the channel text with all channels for the
                    // encoding; master and encoding stay as they were.
                    mViewer.refresh(mContentProvider.resetRecord(selectionIndex));
                    if (mConfigurationDialog != null) {
                        mConfigurationDialog.validate();
                    }
                }
            }
        });

        // Shows a plus icon on the new-record row and a delete icon on the others; clicks on this
        // column are handled in handleEvent, not through editing support.
        mIconColumn = new TableViewerColumn(mViewer, SWT.CENTER);
        mIconColumn.setLabelProvider(new ColumnLabelProvider() {

            public Image getImage(Object element) {
                if (element instanceof Record) {
                    return ((Record)element).isNewRecord() ? 
                            DebuggerPlugin.getImage("Plus.gif") : //$NON-NLS-1$
                            SharedImages.getImage("IMG_TOOL_DELETE"); //$NON-NLS-1$
                }
                
                return null;
            }

            public String getText(Object element) {
                return null;
            }
            
        });
        
        mIconColumn.getColumn().setMoveable(false);
        mIconColumn.getColumn().setResizable(false);
        // Fixed 24-pixel column that cannot be resized or moved.
        layout.setColumnData(mIconColumn.getColumn(), new ColumnPixelData(24, true)); 
        
        // The column set is fixed when the table is built, so a change of encoding type needs
        // updateFromConfiguration to add or drop this column.
        if (mConfiguration.getTraceSourceEncodingType() == ITraceSource.TraceSourceEncodingType.STM) {
            mMasterColumn = new TableViewerColumn(mViewer, SWT.NONE);
            mMasterColumn.setLabelProvider(new ColumnLabelProvider() {
    
                @Override
                public String getText(Object element)
                {
                    if (element instanceof Record) {
                        Record record = (Record) element;
                        int master = record.getMaster();
                        // A master below zero, such as the -1 used for ITM defaults, is shown
                        // blank.
                        if (record.isNewRecord() || master < 0) {
                            return EMPTY_STRING;
                        } else {
                            return Integer.toString(master);
                        }
                    }
                    
                    return null;
                }
                
            });
            
            mMasterColumn.setEditingSupport(new EditingSupport(mViewer) {
    
                private ComboBoxCellEditor mEditor;
    
                @Override
                protected void setValue(Object element, Object value)
                {
                    // The combo editor gives the selected item index; since item i is the text of
                    // i, the index is the master ID, e.g. picking "5" gives 5.
                    int master = -1;
                    
                    if ((value instanceof java.lang.Integer) == false) {
                        return;
                    }
                    master = ((Integer) value).intValue();
                    
                    if (element instanceof Record) {
                        Record record = (Record) element;
                        record.setMaster(master);
                        mViewer.refresh(element);
                        if (mConfigurationDialog != null) {
                            mConfigurationDialog.validate();
                        }
                    }
                }
                
                @Override
                protected Object getValue(Object element)
                {
                    if (element instanceof Record) {
                        Record record = (Record) element;
                        if (record.isNewRecord()) {
                            return Integer.toString(0);
                        } else {
                            // The master is boxed as an Integer and used by the combo as the
                            // selected index, which works because items are 0..128 in order.
                            return record.getMaster();
                        }
                    }
                    return null;
                }
                
                @Override
                protected CellEditor getCellEditor(Object element)
                {
                    if (element instanceof Record == false) {
                        return null;
                    }
                     
                    // Checked again because the configuration's encoding type can change after the
                    // column was built.
                    if (mConfiguration.getTraceSourceEncodingType() != ITraceSource.TraceSourceEncodingType.STM) {
                        return null;
                    }
                    
                    // Built once on first use and reused for every row.
                    if (mEditor == null) {

                        // Master IDs 0..128
                        String[] items = new String[129];
                        // 129 items, "0" to "128".
                        for (int i = 0; i < items.length; ++i) {
                            items[i] = Integer.valueOf(i).toString();
                        }

                        mEditor = new ComboBoxCellEditor(mViewer.getTable(), 
                                                         items, 
                                                         SWT.READ_ONLY | SWT.BORDER);
                    }
                    return mEditor;
                }
                
                @Override
                protected boolean canEdit(Object element)
                {
                    if (element instanceof Record == false) {
                        return false;
                    }

                    // The new-record row is never edited; it is only clicked to add a record.
                    if (((Record)element).isNewRecord()) {
                        return false;
                    }
                    
                    return true;
                }
                
            });
    
            mMasterColumn.getColumn().setText(ChannelTable_LS.MASTER_COLUMN);
            mMasterColumn.getColumn().setMoveable(false);
            mMasterColumn.getColumn().setResizable(false);
            layout.setColumnData(mMasterColumn.getColumn(), new ColumnPixelData(50, true));
        }
        
        // Channel text column; its weight of 80 lets it take the width left over by the
        // fixed-pixel columns.
        mChannelsColumn = new TableViewerColumn(mViewer, SWT.NONE);
        mChannelsColumn.setLabelProvider(new ColumnLabelProvider() {

            public String getText(Object element) {
                if (element instanceof Record) {
                    return ((Record)element).getChannels();
                }
                return null;
            }
            
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.CellLabelProvider#getForeground(java.lang.Object)
             */
            @Override
            public Color getForeground(Object element)
            {
                if (element instanceof Record) {
                    // Red when Record.validate reports either a parse error or an overlap set by
                    // ContentProvider.validate.
                    if (((Record)element).validate() != null) {
                        return Colors.getSystemRed();
                    }
                }
                
                return null;
            }
            
        });
        
        mChannelsColumn.setEditingSupport(new EditingSupport(mViewer) {

            private TextCellEditor mEditor;
        
            @Override
            protected void setValue(Object element, Object value)
            {
                if ((value instanceof String) == false) {
                    return;
                }
                if (element instanceof Record) {
                    Record record = (Record) element;
                    // Edits on the new-record row are ignored; setChannels re-parses the text and
                    // so updates the record's error state.
                    if (record.isNewRecord() == false) {
                        record.setChannels((String) value);
                        mViewer.refresh();
                        if (mConfigurationDialog != null) {
                            mConfigurationDialog.validate();
                        }
                    }
                }
                
            }
            
            @Override
            protected Object getValue(Object element)
            {
                if (element instanceof Record) {
                    return ((Record)element).getChannels();
                }
                return null;
            }
            
            @Override
            protected CellEditor getCellEditor(Object element)
            {
                // One text editor is created lazily and shared by all rows.
                if (mEditor == null) {
                    mEditor = new TextCellEditor(mViewer.getTable());
                }
                
                if (element instanceof Record) {
                    // Reflect validity of cell in its content in editing mode
                    Record record = (Record) element;
                    Control control = mEditor.getControl();
                    if (control instanceof Text) {
                        Text text = (Text) control;
                        // The colour reflects validity only when the editor is fetched, i.e. at
                        // the start of an edit.
                        text.setForeground(record.validate() == null ? null : Colors.getSystemRed());
                    }
                }
                
                return mEditor;
            }
            
            @Override
            protected boolean canEdit(Object element)
            {
                if (element instanceof Record == false) {
                    return false;
                }

                if (((Record)element).isNewRecord()) {
                    return false;
                }
                
                return true;
            }
            
        });
        
        mChannelsColumn.getColumn().setText(ChannelTable_LS.CHANNEL_COLUMN);
        mChannelsColumn.getColumn().setMoveable(false);
        mChannelsColumn.getColumn().setResizable(false);
        layout.setColumnData(mChannelsColumn.getColumn(), new ColumnWeightData(80, true));
        
        mEncodingColumn = new TableViewerColumn(mViewer, SWT.NONE);
        mEncodingColumn.setLabelProvider(new ColumnLabelProvider() {

            public String getText(Object element) {
                if (element instanceof Record) {
                    Record record = (Record)element;
                    if (record.isNewRecord()) {
                        return EMPTY_STRING;
                    } else {
                        return record.getEncoding().toString();
                    }
                }
                
                return null;
            }
            
        });
        
        mEncodingColumn.setEditingSupport(new EditingSupport(mViewer) {

            // The combo editor and mEncodings are built for one encoding type and rebuilt when the
            // configuration's type changes.
            private ComboBoxCellEditor mEditor;
            private ITraceSource.TraceSourceEncodingType mEditorEncodingType;
            // Maps combo index to encoding; null until getCellEditor has run for a supported type.
            private ChannelSet.Encoding[] mEncodings = null;
            
            @Override
            protected void setValue(Object element, Object value)
            {
                // Without the list built by getCellEditor an index cannot be turned into an
                // encoding, so the edit is dropped.
                if (mEncodings == null) {
                    return;
                }

                if ((value instanceof java.lang.Integer)) {
                    int encodingIndex = (Integer) value;
                    // Index into the list chosen by getCellEditor, e.g. under ITM index 2 gives
                    // TAE, under STM index 1 gives TEXT.
                    ChannelSet.Encoding encoding = mEncodings[encodingIndex];
                
                    if (element instanceof Record) {
                        Record record = (Record) element;
                        if (record.isNewRecord() == false) {
                            record.setEncoding(encoding);
                            mViewer.refresh(element);
                            if (mConfigurationDialog != null) {
                                mConfigurationDialog.validate();
                            }
                        }
                    }
                }

            }
            
            @Override
            protected Object getValue(Object element)
            {
                if (element instanceof Record) {
                    Record record = (Record) element;
                 
                    
                    // Also returns null below when the record's encoding is not in the current
                    // list, e.g. TAE under STM.
                    if (mEncodings == null || record.isNewRecord()) {
                        return null;
                    }

                    ChannelSet.Encoding encoding = record.getEncoding();
                    for (int i=0; i<mEncodings.length; i++) {
                        // Encodings are compared by reference.
                        if (mEncodings[i] == encoding) {
                            return Integer.valueOf(i);
                        }
                    }
                    
                    return null;
                }
                return null;
            }
            
            @Override
            protected CellEditor getCellEditor(Object element)
            {
                if (element instanceof Record == false) {
                    return null;
                }
                
                ITraceSource.TraceSourceEncodingType encodingType = mConfiguration.getTraceSourceEncodingType();
                // Rebuilt only when the encoding type differs from the one the current editor was
                // made for.
                if (mEditorEncodingType != encodingType) {
                    if (mEditor != null) {
                        mEditor.dispose();
                        mEditor = null;
                    }
                    
                    mEditorEncodingType = encodingType;
                    switch (mEditorEncodingType) {
                    // ITM offers three encodings, STM two; any other type leaves no editor and
                    // clears mEditorEncodingType so the next call tries again.
                    case ITM:
                        mEncodings = new ChannelSet.Encoding[] { 
                                ChannelSet.Encoding.BINARY, 
                                ChannelSet.Encoding.TEXT,
                                ChannelSet.Encoding.TAE };
                        break;
                    case STM:
                        mEncodings = new ChannelSet.Encoding[] { 
                                ChannelSet.Encoding.BINARY, 
                                ChannelSet.Encoding.TEXT };
                        break;
                    default:
                        mEncodings = null;
                        mEditorEncodingType = null;
                        break;
                    }
                     
                    if (mEncodings != null) {
                    
                        String[] items = new String[mEncodings.length];
                        for (int i=0; i<items.length; i++) {
                            items[i] = mEncodings[i].toString();
                        }

                        mEditor = new ComboBoxCellEditor(mViewer.getTable(), 
                                                         items, 
                                                         SWT.READ_ONLY | SWT.BORDER);
                        // Opens the drop-down list straight away on mouse, key or traverse
                        // activation instead of needing a second click.
                        mEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION
                                                   | ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION
                                                   | ComboBoxCellEditor.DROP_DOWN_ON_TRAVERSE_ACTIVATION);
                    }
                }
                return mEditor;
            }
            
            @Override
            protected boolean canEdit(Object element)
            {
                if (element instanceof Record == false) {
                    return false;
                }

                if (((Record)element).isNewRecord()) {
                    return false;
                }
                
                return true;
            }
            
        });
        
        mEncodingColumn.getColumn().setText(ChannelTable_LS.ENCODING_COLUMN);
        mEncodingColumn.getColumn().setMoveable(false);
        mEncodingColumn.getColumn().setResizable(false);
        layout.setColumnData(mEncodingColumn.getColumn(), new ColumnPixelData(70, true));
        
        
        // Records are read again from the configuration each time the table is built.
        mContentProvider = new ContentProvider(mConfiguration);
        
        mViewer.setContentProvider(mContentProvider);
        // Setting the input makes the viewer fetch rows from ContentProvider.getElements.
        mViewer.setInput(mConfiguration);
        
        layout();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event)
    {
        // MouseDown coordinates are table-relative and used as they are; MenuDetect coordinates
        // are display-relative, hence the mapping into table coordinates.
        final Table table = mViewer.getTable();
        Point pt = new Point(event.x, event.y);
        Point mappedPoint = Display.getCurrent().map(null, table, pt);
        Rectangle clientArea = table.getClientArea();
        switch (event.type) {
        case SWT.MouseDown:
        {
            
            // Scans visible rows from the top, hit-testing only the first (icon) column cell of
            // each.
            int index = table.getTopIndex();
            int itemCount = table.getItemCount();
            for (; index < itemCount; ++index) {
                TableItem item = table.getItem(index);
                Rectangle rect = item.getBounds(0);
                if (rect.contains(pt)) {
                    // The row after the last record is the new-record row, so with 3 records a
                    // click on row 3's icon adds a record and a click on row 1's icon removes that
                    // record.
                    Record record = mContentProvider.recordAtIndex(index);
                    if (record.isNewRecord()) {                             
                        mContentProvider.newRecord();
                    } else {                        
                        mContentProvider.removeRecordAtIndex(index);
                    }
                    mViewer.refresh();
                    if (mConfigurationDialog != null) {
                        mConfigurationDialog.validate();
                    }
                    return;
                }
                
                // Once a row lies outside the client area the rows below it do too, so the scan
                // stops.
                if (rect.intersects(clientArea) == false) {
                    return;
                }
            }
            break;
        }
        case SWT.Dispose:
        {
            // The menu is parented to the shell and would outlive the table otherwise.
            mTableMenu.dispose();
            break;
        }
        case SWT.MenuDetect:
        {
            // The header occupies the band from clientArea.y down by the header height; a
            // right-click there does not install the reset menu.
            boolean isInTableHeader = clientArea.y <= mappedPoint.y && mappedPoint.y < (clientArea.y + table.getHeaderHeight()); 
            if (!isInTableHeader) {              
                table.setMenu(mTableMenu);
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Rebuild the table from the current configuration.
     */
    public void updateFromConfiguration()
    {
        // createTableViewer then builds the columns and another provider from mConfiguration,
        // which must already be set.
        mContentProvider = new ContentProvider(mConfiguration);
        
        createTableViewer();

    }

    /**
     * Accessor for mConfiguration.
     * 
     * @param configuration
     */
    public void setConfiguration(Configuration configuration)
    {
        mConfiguration = configuration;
        
        // Only swaps the input of a live viewer; the rows still come from mContentProvider, which
        // is rebuilt only by updateFromConfiguration.
        if (mConfiguration != null) {
            if (mViewer != null) {
                if (mViewer.getTable().isDisposed() == false) {
                    mViewer.setInput(mConfiguration);
                }
            }
        }
    }
    
    /**
     * Validate.
     * 
     * @return error message, or null if valid
     */
    public String validate()
    {
        // Returns null before the table is built; otherwise ContentProvider.validate also writes
        // the records back to the configuration when they are valid.
        if (mContentProvider == null) {
            return null;
        }
        
        return mContentProvider.validate();
    }

    /**
     * Accessor for mConfigurationDialog.
     * 
     * @param configDialog
     */
    public void setConfigurationDialog(ConfigurationDialog configDialog)
    {
        mConfigurationDialog = configDialog;
    }

    /**
     * Remove all records.
     */
    public void clear()
    {
        // Removes every record; the new-record row is still shown.
        mContentProvider.clear();
        mViewer.refresh();
        if (mConfigurationDialog != null) {
            mConfigurationDialog.validate();
        }
    }

    /**
     * Reset to default mastering.
     */
    public void reset()
    {
        // Replaces the records with the default set for the encoding type.
        mContentProvider.reset();
        mViewer.refresh();
        if (mConfigurationDialog != null) {
            mConfigurationDialog.validate();
        }
    }
   
    /*
     * A single entry in the associations table.
     */
    private static class Record
    {
        /**
         * -1 means no master; ITM default records use it.
         */
        private int mMaster = -1;
        private String mChannels = EMPTY_STRING;
        private ChannelSet.Encoding mEncoding = null;
        /**
         * Null only for the new-record row, in which case no parsing is done and the record always
         * validates.
         */
        private Configuration mConfiguration = null;
        private boolean mNewRecord = false;
        /**
         * Overlap error set by ContentProvider.validate; null means no overlap was found.
         */
        private String mExternallyValid = null;
        /**
         * Parse error from the last update; null means the text, master and encoding parsed.
         */
        private String mInternallyValid = null;
        /**
         * Parsed form of the record, used by apply and the overlap check; null after a parse
         * failure.
         */
        private MasterChannelSet mCachedChannelSet = null;
        
        /**
         * Construct from a MasterChannelSet.
         */
        public Record(Configuration configuration, MasterChannelSet channelSet)
        {
            // Copies the set's values and parses them at once so validate is correct from the
            // start.
            mMaster = channelSet.getMaster();
            mChannels = channelSet.getText();
            mEncoding = channelSet.getEncoding();
            mConfiguration = configuration;
            updateInternalValidation();
        }
        
        /**
         * Set the edited channel text with validation.
         * 
         * @param channels
         */
        public void setChannels(String channels)
        {
            mChannels = channels;
            updateInternalValidation();
        }
        
        /**
         * @return channel text
         */
        public String getChannels()
        {
            return mChannels;
        }
        
        /**
         * @return master
         */
        public int getMaster()
        {
            return mMaster;
        }
        
        /**
         * Set the master ID
         * 
         * @param master
         */
        public void setMaster(int master)
        {
            mMaster = master;
            updateInternalValidation();
        }
        
        /**
         * @return encoding
         */
        public ChannelSet.Encoding getEncoding()
        {
            return mEncoding;
        }
        
        /**
         * @param encoding
         */
        public void setEncoding(ChannelSet.Encoding encoding)
        {
            mEncoding = encoding;
            updateInternalValidation();
        }
        
        /**
         * Construct a new-record entry.
         */
        public Record()
        {
            // The new-record row: no configuration, no channels, master -1.
            mNewRecord = true;
        }
        
        /**
         * @return new record
         */
        public boolean isNewRecord()
        {
            return mNewRecord;
        }

        /**
         * External validation could be triggered by a record which
         * overlaps with this one.
         * 
         * @param validity
         */
        public void setExternalValidation(String validity)
        {
            mExternallyValid = validity;
        }
        
        /**
         * Validation is layered. Explicitly invalid ranges return an
         * error message but a valid range can be invalid by external agent.
         * 
         * @return error message, or null if valid
         */
        public String validate()
        {
            // A parse error takes priority over an overlap message.
            if (mInternallyValid != null) {
                return mInternallyValid; 
            }
            
            if (mExternallyValid != null) {
                return mExternallyValid;
            }
            
            return null;
        }

        private void updateInternalValidation()
        {
            if (mConfiguration != null) {
                try {
                    // Cleared first so that a parse failure leaves null rather than the previous
                    // successful set.
                    mCachedChannelSet = null;
                    mCachedChannelSet = new MasterChannelSet(
                    							mConfiguration,
                                                ChannelSet.parse(mConfiguration.getTraceSourceEncodingType(), mChannels),
                                                mMaster);
                    mCachedChannelSet.setEncoding(mEncoding);
                } catch (ChannelParseException exception) {
                    mInternallyValid = exception.getLocalizedMessage();
                    return;
                }
            }
            
            // Also reached when there is no configuration, so such records count as valid.
            mInternallyValid = null;
        }
        
        public MasterChannelSet getChannelSet() 
        {
            return mCachedChannelSet;
        }
        
        public void reset()
        {
           // Fills the channel text with every channel for the encoding type and re-parses; master
           // and encoding are kept.
           ChannelSet allchannels = new ChannelSet(mConfiguration.getTraceSourceEncodingType());
           allchannels.addAll();
           mChannels = allchannels.getText();
           updateInternalValidation();
        }
    }
    
    public class ContentProvider implements IStructuredContentProvider
    {
        /**
         * One shared placeholder per provider; it is not in mRecords and is always the last row.
         */
        final Record NEW_ELEMENT = new Record();

        private ArrayList<Record> mRecords = new ArrayList<Record>();
        private Configuration mMyConfiguration;
    
        public ContentProvider(Configuration configuration)
        {
            mMyConfiguration = configuration;

            // One record per master the configuration lists, in its order.
            for (MasterChannelSet channelSet : configuration.listMasters()) {
                mRecords.add(new Record(configuration, channelSet));
            }  
        }

        @Override
        public void dispose()
        {
            // Nothing to dispose.
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
        
        /*
         * Reset to default mastering.
         */
        public void reset()
        {
            // The list is emptied first, so a null encoding type leaves no records.
            mRecords.clear();
            ITraceSource.TraceSourceEncodingType encodingType = mMyConfiguration.getTraceSourceEncodingType();
            if (encodingType == null) {
                return;
            }
            
            switch (encodingType) {
            case ITM:
            {
                // ITM default: a single record with master -1 and all channels.
                MasterChannelSet defaultChannelSet = new MasterChannelSet(mMyConfiguration, -1);
                defaultChannelSet.addAll();
                mRecords.add(new Record(mMyConfiguration, defaultChannelSet));
                break;
            }
            case STM:
            {
                // STM default: 129 records, masters 0 to 128, each with all channels.
                for(int i =0; i <= 128; i++) {
                    MasterChannelSet defaultChannelSet = new MasterChannelSet(mMyConfiguration, i);
                    defaultChannelSet.addAll();
                    mRecords.add(new Record(mMyConfiguration, defaultChannelSet));
                }
                break;
            }
            default:
                break;
            }
        }
        
        public void apply()
        {
            // The configuration's masters are replaced in row order; records whose parse failed
            // have no set and are skipped.
            mMyConfiguration.clearMasters();

            for (Record record : mRecords) {
                MasterChannelSet channelSet = record.getChannelSet();
                
                if (channelSet != null) {
                    mMyConfiguration.addChannel(channelSet);
                    
                    // Ensure display is in alignment with stored state.
                    String channelText = channelSet.getText();
                    // The stored set's text may differ from what was typed, so the record and its
                    // row are updated to match.
                    if (record.getChannels().equals(channelText) == false) {
                        record.setChannels(channelText);
                        mViewer.refresh(record);
                    }
                }
            }
        }

        /**
         * Remove a record.
         * 
         * @param index
         */
        public void removeRecordAtIndex(int index)
        {
            // The index must be a record index; ArrayList throws for the new-record row's index,
            // which handleEvent treats separately.
            mRecords.remove(index);
        }
        
        /**
         * Reset the record at the specified index to default values.
         * 
         * @param index
         * @return record reset
         */
        public Record resetRecord(int index) {
            // Out-of-range indexes, including the new-record row, give null and change nothing.
            if (index < 0 || index >= mRecords.size()) {
                return null;
            }

            Record record  = mRecords.get(index);
            record.reset();
            return record;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        @Override
        public Object[] getElements(Object inputElement)
        {
            ArrayList<Object> ret = new ArrayList<Object>();
            ret.addAll(mRecords);
            // Row count is always the record count plus one.
            ret.add(NEW_ELEMENT);
            return ret.toArray();
        }
        
        /**
         * Create a new association record.
         */
        public void newRecord()
        {
            // New records get the next free master and all channels.
            MasterChannelSet channelSet = 
                    								new MasterChannelSet(mMyConfiguration,
                                                    					 findNextMaster());
            channelSet.addAll();
            addRecord(channelSet);
        }

        /**
         * Add a new association record.
         */
        public void addRecord(MasterChannelSet channelSet)
        {
            mRecords.add(new Record(mMyConfiguration, channelSet));
        }

        /**
         * Return the record at the indexed row.
         */
        public Record recordAtIndex(int index)
        {
            if (index < 0) {
                return null;
            }
            
            // Any index at or past the record count gives the new-record row.
            if (index < mRecords.size()) {
                return mRecords.get(index);
            } else {
                return NEW_ELEMENT;
            }
        }

        /**
         * Return the number of records in the config.
         */
        public int size()
        {
            return mRecords.size();
        }
        
        /**
         * Figure out the next valid master.
         */
        public int findNextMaster()
        {
            // Look for a gap in the sorted masters, otherwise use the one above the highest.
            if (mConfiguration.getTraceSourceEncodingType() == ITraceSource.TraceSourceEncodingType.STM) {
                // bestfit tracks the highest master seen so far; bestmaster holds a gap found
                // below it.
                int bestmaster = -1;
                int bestfit = -1;
                
                // The set removes duplicate masters before sorting.
                TIntHashSet masters = new TIntHashSet();
                for (Record record : mRecords) {
                    masters.add(record.getMaster());
                }
                
                TIntArrayList sortedmasters = new TIntArrayList(masters.toArray());
                sortedmasters.sort();
                
                int[] sm = sortedmasters.toNativeArray();
                for (int master : sm) {
                    // Only -1 is skipped here, since the list is sorted and has no duplicates;
                    // e.g. {0,1,3,4} gives a gap at 2, so 2 is returned.
                    if (master > bestfit) {
                        
                        // Is a gap?
                        if (bestfit + 1 < master) {
                            // A later gap overwrites an earlier one, so {0,2,4} gives 1 then 3,
                            // and 3 is returned.
                            bestmaster = bestfit + 1;
                        }
                        
                        bestfit = master;
                    }                  
                }
                
                if (bestmaster >= 0) {
                    return bestmaster;
                }
                
                // No gap: one above the highest, e.g. {0,1,2} gives 3; with no records bestfit is
                // -1 and 0 is returned.
                if (bestfit < 128) {
                    return bestfit + 1;
                }
                // Reached when masters 0 to 128 are all used.
                return 0;
            } else {
                // Non-STM types use -1, no master.
                return -1;
            }

        }
        
        /**
         * Validate all records.
         */
        public String validate()
        {
            String firstError = null;
            boolean refresh = false;

            // Clears last run's overlap marks; if any record showed an error, a refresh is needed
            // to drop its red colour.
            for (Record record : mRecords) {
                if (record.validate() != null) {
                    refresh = true;
                }
                record.setExternalValidation(null);
            }
            

            // Stops at the first parse error; the overlap check runs only when every record
            // parsed, so each set below is non-null.
            for (Record record : mRecords) {
                firstError = record.validate();
                if (firstError != null) {
                    break;
                }
            }

            if (firstError == null) {
                // Each pair is visited in both orders, so every overlap is seen from both records.
                for (Record record1 : mRecords) {
                    MasterChannelSet set1 = record1.getChannelSet();
                    
                    
                    for (Record record2 : mRecords) {
                        if (record1 == record2) {
                            continue;
                        }
                        
                        MasterChannelSet set2 = record2.getChannelSet();
                        if (set1.overlaps(set2)) {
                            // The message names record1's master; the first overlap found becomes
                            // the returned error.
                            String error = MessageFormat.format(ChannelTable_LS.DUPLICATE_CHANNEL, record1.getMaster());
                            if (firstError == null) {
                                firstError = error;
                            }
                            
                            // A record already marked keeps its first overlap message.
                            if (record1.validate() == null) {
                                record1.setExternalValidation(error);
                                refresh = true;
                            }
                            if (record2.validate() == null) {
                                record2.setExternalValidation(error);
                                refresh = true;
                            }
                        }
                    }
                }
            }

            // Repaints so the red foreground follows the new error states.
            if (refresh) {
                mViewer.refresh();
            }
            
            if (firstError != null) {
                return firstError;
            }
            
            // Only a fully valid list is written back to the configuration.
            apply();
            return null;
        }
        
        
        /**
         * Clear the current configuration.
         */
        public void clear()
        {
            // The new-record row is still returned by getElements.
            mRecords.clear();
        }
    }
}
