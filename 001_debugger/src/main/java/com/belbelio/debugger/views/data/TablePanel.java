/*
 * Shows the records of the table currently chosen in a DataController as an Outline grid. The grid
 * has a leading column built with index -1 and no field, then one column per field.
 * repopulateFromEngine fetches rows on a worker thread into mRows, guarded by a lock on mRows.
 * buildOutline then rebuilds the header, outline, context menu and drag source on the UI thread,
 * or shows a message label when no rows were populated. Table changes from the controller either
 * trigger a new fetch or, when frozen and not dirty, only mark the existing rows frozen. Selection
 * and focus changes drive linked-table highlighting through the controller, and focus also swaps
 * the global Copy and Select All handlers.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.outline.NodeTransfer;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineListener;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class TablePanel extends Composite implements ITableSelectionListener, OutlineListener, DisposeListener,
        FocusListener {

    DataController mController;
    private IDataModelTable mTable;
    Outline mOutline;
    private ContextMenu mContextMenu;
    DebuggerPage mPage;
    Action mCopyAction, mSelectAllAction;
    private Composite mNoOutline;
    private DataHeader mHeader;
    /**
     * Index from primary-key text to row, rebuilt by each buildOutline. Rows whose key is null are
     * left out, so highlightRecords falls back to an identity search over mRows; with duplicate
     * keys the later row replaces the earlier one.
     */
    private HashMap<String, RecordRow> mRowsByPrimaryKey = new HashMap<String, RecordRow>();

    /**
     * Written on the worker thread in repopulateFromEngine and read on the UI thread, so every
     * access synchronizes on this list itself.
     */
    ArrayList<RecordRow> mRows = new ArrayList<RecordRow>();
    /**
     * False when there is no table or the fetch returned null; buildOutline then shows a label
     * instead of the outline. Read and written under the mRows lock.
     */
    boolean mRowsPopulated = false;
    /**
     * The outline's own background, captured when it is created, so updateBackground can restore
     * it after the frozen colour was applied.
     */
    private Color mNormalBackground;

    /**
     * Actions are created before buildOutline because hookGlobalActions and selectionChanged use
     * them. The first buildOutline runs with mRowsPopulated false, so it shows the no-table or
     * no-data label until the background fetch finishes and rebuilds.
     */
    public TablePanel(final Composite parent, DataController controller, DebuggerPage page) {
        super(parent, SWT.BORDER);
        mPage = page;
        addDisposeListener(this);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
        mController = controller;
        mController.addTableSelectionListener(this);
        mTable = mController.getSelectedTable();
        createActions();
        buildOutline();
        repopulateFromEngine();
    }

    /**
     * Disposes whichever of the label, header and outline exist and nulls them, so buildOutline
     * can start from an empty panel. The outline listener is removed before disposal.
     */
    private void disposeTable() {
        if (mNoOutline != null && !mNoOutline.isDisposed()) {
            mNoOutline.dispose();
            mNoOutline = null;
        }
        if (mHeader != null && !mHeader.isDisposed()) {
            mHeader.dispose();
            mHeader = null;
        }
        if (mOutline != null && !mOutline.isDisposed()) {
            mOutline.removeOutlineListener(this);
            mOutline.dispose();
            mOutline = null;
        }
    }

    /**
     * Runs on the worker thread. It returns null when no table is set or the controller returns
     * null, and buildOutline treats that as no data; an empty list counts as populated with zero
     * rows. Each row gets its position in the fetched list and the controller's frozen flag at
     * fetch time.
     */
    List<RecordRow> getRecords() {
        if (mTable == null) {
            return null;
        }
        List<IDataModelRecord> records = mController.fetchRecords(mTable);
        ArrayList<RecordRow> rows = new ArrayList<RecordRow>();
        if (records != null) {
            int index = 0;
            for (IDataModelRecord record : records) {
                RecordRow row = new RecordRow(mTable, record, index++);
                row.setFrozen(mController.isFrozen());
                rows.add(row);
            }
            return rows;
        }
        return null;
    }

    /**
     * Captures mTable first, so a result fetched for an older table is dropped if tableSelected
     * changed mTable meanwhile. That check runs under the lock before mRows is touched.
     */
    private void repopulateFromEngine() {
        final IDataModelTable table = mTable;
        Task.callOnAnotherThread(new Runnable() {
            public void run() {
                mPage.setBusyState(BusyHelper.BusyState.BUSY);
                try {
                    List<RecordRow> rows = getRecords();
                    synchronized (mRows) {
                        if (table != mTable) {
                            // This early return still runs the finally block, so the busy state is
                            // reset, but it skips the UI rebuild; the newer fetch rebuilds
                            // instead.
                            return;
                        }
                        mRows.clear();
                        if (rows == null) {
                            mRowsPopulated = false;
                        } else {
                            mRows.addAll(rows);
                            mRowsPopulated = true;
                        }
                    }
                } finally {
                    // In finally so the page leaves the busy state even when fetching throws.
                    mPage.setBusyState(BusyHelper.BusyState.NORMAL);
                }

                UITask.callOnUIThread(new Runnable() {
                    public void run() {
                        // The panel may be disposed before the queued runnable reaches the UI
                        // thread.
                        if (isDisposed()) {
                            return;
                        }
                        buildOutline();
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread. It always disposes the previous widgets first, then builds either
     * a message label or the full outline from mRows.
     */
    void buildOutline() {
        disposeTable();
        synchronized (mRows) {
            if (!mRowsPopulated) {
                mNoOutline = new Composite(this, SWT.NONE);
                mNoOutline.setLayout(new FillLayout());
                GridDataFactory.fillDefaults().grab(true, true).applyTo(mNoOutline);
                Label label = new Label(mNoOutline, SWT.NONE);
                mPage.setBusyControl(label);
                // Label text precedence: no table gives NO_TABLE, then a non-empty controller
                // error, then NO_DATA with the table title passed as MessageFormat argument {0}.
                if (mTable == null) {
                    label.setText(TablePanel_LS.NO_TABLE);
                } else {
                    String error = mController.getError();
                    if (error != null && !error.isEmpty()) {
                        label.setText(error);
                    } else {
                        label.setText(MessageFormat.format(TablePanel_LS.NO_DATA, mTable.getTitle()));
                    }
                }
                layout();
                return;
            }
        }

        // Created before the outline, so it sits above it in the grid layout, and handed to the
        // outline through setHeader.
        mHeader = new DataHeader(this, mController);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(mHeader);
        OutlineModel model = new OutlineModel();
        Database database = Database.getInstance(mController);

        List<IDataModelField> fields = mTable.getFields();

        // The leading column uses index -1 and no field; field columns follow with index i
        // matching the order of getFields.
        DataColumn col = new DataColumn(-1, database, mTable, null);
        col.setPanel(this);
        model.addColumn(col);

        for (int i = 0; i < fields.size(); i++) {
            IDataModelField field = fields.get(i);
            col = new DataColumn(i, database, mTable, field);
            col.setPanel(this);
            model.addColumn(col);
        }

        mOutline = new Outline(this, model, false);
        // Read before updateBackground can change it, so this is the outline's default colour.
        mNormalBackground = mOutline.getBackground();
        mPage.setBusyControl(mOutline);

        mOutline.getModel().setUserRef(mOutline);
        mOutline.setHeader(mHeader);
        mOutline.addOutlineListener(this);
        mOutline.addFocusListener(this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mOutline);

        setupDragAndDropSupport(mOutline);

        mContextMenu = new ContextMenu(mOutline);
        mContextMenu.add(new MenuContributor(this, mController, mTable));

        // Selection notification is switched off while rows are added, so selectionChanged is not
        // fired during the bulk load. The previous setting is restored afterwards rather than
        // forced on.
        StdSelection selection = model.getSelection();
        boolean canNotify = selection.canNotify();
        selection.setNotify(false);

        // Lazy adjustment stays off while rows are added and the default configuration is applied,
        // and is turned back on afterwards.
        mOutline.setAllowLazyAdjust(false);

        // Locked because a worker thread may be replacing mRows at the same time.
        synchronized (mRows) {
            mRowsByPrimaryKey.clear();
            for (RecordRow row : mRows) {
                String key = RecordUtils.getPrimaryKey(mTable, row.getRecord());
                if (key != null) {
                    mRowsByPrimaryKey.put(key, row);
                }
                model.addRow(row, true);
            }
        }

        mOutline.getDefaultConfig();

        mOutline.setAllowLazyAdjust(true);

        mOutline.sizeColumnsToFit();

        selection.setNotify(canNotify);

        mOutline.setCanEdit(false);
        mOutline.setAutoHideScrollBars(true);
        mOutline.adjustScrollBarsForContent();

        hookGlobalActions();
        updateBackground();
        layout();

        // Runs last, after layout, so a configuration saved by tableSelected or
        // updateConfiguration is applied to the finished outline.
        mController.restoreOutline(mTable, mOutline);
    }

    private void createActions() {
        mCopyAction = new CopyAction();
        mSelectAllAction = new SelectAllAction();
    }

    public Outline getOutline() {
        return mOutline;
    }

    /**
     * If the outline has focus, every row is selected; otherwise, if a Text widget has focus, all
     * of its text is selected. Nothing happens for any other focused control.
     */
    void selectAll() {
        if (mOutline != null && mOutline.isFocusControl()) {
            mOutline.getModel().select();
        } else {
            Display display = getDisplay();
            if (display != null) {
                Control focus = display.getFocusControl();
                if (focus instanceof Text) {
                    ((Text) focus).selectAll();
                }
            }
        }
    }

    /**
     * Returns null when no page is set, and each caller checks for that.
     */
    public IActionBars getActionBars() {
        if (mPage == null) {
            return null;
        }
        return mPage.getSite().getActionBars();
    }

    /**
     * Called by each buildOutline for the new outline. The handlers are installed only while the
     * outline has focus and cleared when it loses focus, so Copy and Select All from elsewhere are
     * not routed here.
     */
    private void hookGlobalActions() {
        getOutline().addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                IActionBars actionBars = getActionBars();
                if (actionBars != null) {
                    actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
                    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
                    actionBars.updateActionBars();
                }
            }

            public void focusGained(FocusEvent e) {
                IActionBars actionBars = getActionBars();
                if (actionBars != null) {
                    actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), mCopyAction);
                    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mSelectAllAction);
                    actionBars.updateActionBars();
                }
            }
        });
    }

    /**
     * Puts the selected rows on the clipboard as one text string, using the plain-text transfer
     * only.
     */
    public void copyToClipboard() {
        if (mOutline != null && !mOutline.isDisposed()) {
            final Object[] objects = { mOutline.getSelectionAsText() };
            final Transfer[] transfers = { TextTransfer.getInstance() };
            ClipboardUtils.setClipboard(objects, transfers);
        }
    }

    /**
     * The outline itself is registered as a drag listener before the listener below, so both
     * receive each drag event. Copy and link are the allowed operations.
     */
    protected void setupDragAndDropSupport(final Outline outline) {
        Transfer[] types = new Transfer[] {
                LocalSelectionTransfer.getTransfer(),
                NodeTransfer.getInstance(),
                TextTransfer.getInstance()
        };
        DragSource source = new DragSource(outline, DND.DROP_COPY | DND.DROP_LINK);
        source.setTransfer(types);
        source.addDragListener(outline);
        source.addDragListener(new DragSourceListener() {
            public void dragStart(DragSourceEvent event) {
                if (mOutline != null && !mOutline.isDisposed()) {
                    String text = mOutline.getSelectionAsText();
                    // Cancels the drag when the selection gives no text.
                    event.doit = (text != null && !text.isEmpty());
                }
            }
            public void dragSetData(DragSourceEvent event) {
                // Only the text type is filled here, from the selection text; for other types, or
                // empty text, this listener sets doit to false.
                if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
                    String text = outline.getSelectionAsText();
                    if (!text.isEmpty()) {
                        event.data = text;
                        return;
                    }
                }
                event.doit = false;
            }
            public void dragFinished(DragSourceEvent event) {
                //  nothing
            }
        });
    }

    /**
     * The outline configuration of the previous table is saved before mTable is replaced.
     */
    public void tableSelected(IDataModelTable table) {
        if (isDisposed()) {
            return;
        }
        if (mTable != null && mOutline != null) {
            mController.saveOutlineConfiguration(mTable, mOutline);
        }
        mTable = table;
        
        // When frozen and not dirty, nothing is fetched: the existing rows stay, are marked frozen
        // and redrawn, and the background switches to the frozen colour. Any other state triggers
        // a fresh fetch.
        if (mController.isFrozen() && !mController.isDirty()) {
            UITask.callOnUIThread(new Runnable() {
                public void run() {
                    if (isDisposed()) {
                        return;
                    }
                    updateBackground();
                    if (mOutline != null && !mOutline.isDisposed()) {
                        for (Row row : mOutline.getModel().getRows()) {
                            ((RecordRow) row).setFrozen(true);
                        }
                        mOutline.redraw();
                    }
                }
            });
        } else {
            repopulateFromEngine();
        }
    }

    /**
     * Copy is enabled when any row is selected, and Select All is enabled unless every row is
     * already selected. For example, 3 of 5 rows selected enables both, while 5 of 5 disables
     * Select All.
     */
    public void selectionChanged(Outline outline) {
        OutlineModel model = outline.getModel();
        StdSelection selection = model.getSelection();
        boolean anySelected = !selection.isEmpty();
        mCopyAction.setEnabled(anySelected);
        mSelectAllAction.setEnabled(selection.getCount() != model.getRowCount());
        updateLinkedViews();
    }

    /**
     * Sends the current selection to linked tables only when linking is on and the controller is
     * not frozen.
     */
    private void updateLinkedViews() {
        if (mOutline != null && !mOutline.isDisposed() && mController.isLinked() && !mController.isFrozen()) {
            List<Row> selectedRows = mOutline.getModel().getSelectionAsList();
            mController.updateLinkedTables(selectedRows, getPage().getView(), true);
        }
    }

    /**
     * Passing null and false clears what linked tables show for this panel.
     */
    private void clearLinkedViews() {
        if (mController.isLinked()) {
            mController.updateLinkedTables(null, getPage().getView(), false);
        }
    }

    public void openSelectionRequested(Outline outline) {
        // Unused
    }

    public void deleteSelectionRequested(Outline outline) {
        // Unused
    }

    public void editorChanged(Outline outline) {
        // Unused
    }

    /**
     * With the outline focused, the selected rows are copied; otherwise the text of a focused Text
     * widget is copied.
     */
    public class CopyAction extends Action {
        public CopyAction() {
        }
        public void run() {
            Outline outline = getOutline();
            if (outline != null && outline.isFocusControl()) {
                copyToClipboard();
            } else {
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (focus != null && !focus.isDisposed()) {
                        if (focus instanceof Text) {
                            ((Text) focus).copy();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same focus rule as CopyAction: select all rows in the focused outline, or all text in a
     * focused Text widget.
     */
    public class SelectAllAction extends Action {
        public SelectAllAction() {
        }
        public void run() {
            Outline outline = getOutline();
            if (outline != null && outline.isFocusControl()) {
                outline.getModel().select();
            } else {
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (focus != null && !focus.isDisposed()) {
                        if (focus instanceof Text) {
                            ((Text) focus).selectAll();
                        }
                    }
                }
            }
        }
    }
    
    public DebuggerPage getPage() {
        return mPage;
    }

    /**
     * Saves the current outline layout for the current table so restoreOutline can apply it later.
     */
    public void updateConfiguration() {
        if (mTable != null && mOutline != null) {
            mController.saveOutlineConfiguration(mTable, mOutline);
        }
    }

    /**
     * Does nothing while frozen. Each RecordRow's highlight is reset, then set if a reverse link
     * or a direct link matches a selected row. first and last track the index range of highlighted
     * rows for scrolling; for example, highlights at rows 2 and 7 scroll rows 2 to 7 into view.
     */
    public void showLinkedRecords(IDataModelTable linkedTable, IDataModelField linkedField, List<Row> selectedRows, boolean showReverseLinks,
            boolean showDirectLinks, boolean scroll) {
        if (mOutline != null && !mController.isFrozen()) {
            OutlineModel model = mOutline.getModel();
            List<Row> rows = model.getRows();
            int first = -1, last = -1, i = 0;
            for (Row row : rows) {
                if (row instanceof RecordRow) {
                    RecordRow recordRow = (RecordRow) row;
                    recordRow.setHighlight(false);
                    // Reverse link: one of this table's fields points at linkedTable, and this
                    // row's raw value in that field equals the primary id of a selected row.
                    if (showReverseLinks && selectedRows != null) {
                        for (IDataModelField myField : mTable.getFields()) {
                            if (!recordRow.isHighlighted() && (linkedTable.getID().equals(myField.getLinkedTableID()))) {
                                String recordData = RecordUtils.getRawDataAsText(myField, recordRow.getRecord());
                                if (recordData != null) {
                                    for (Row otherRow : selectedRows) {
                                        if (otherRow instanceof RecordRow) {
                                            String otherKey = ((RecordRow) otherRow).getPrimaryId();
                                            if (recordData.equals(otherKey)) {
                                                recordRow.setHighlight(true);
                                                if (first < 0)
                                                    first = i;
                                                last = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Direct link: a field of linkedTable points at this table, and a selected
                    // row's raw value in that field equals this row's primary id. It is skipped
                    // when the reverse check already highlighted the row.
                    if (showDirectLinks && selectedRows != null && !recordRow.isHighlighted()) {
                        for (IDataModelField otherField : linkedTable.getFields()) {
                            // When a specific linkedField is given, only that field of the linked
                            // table is considered.
                            if (linkedField != null && otherField != linkedField) {
                                continue;
                            }
                            if (!recordRow.isHighlighted() && mTable.getID().equals(otherField.getLinkedTableID())) {
                                String recordId = recordRow.getPrimaryId();
                                if (recordId != null) {
                                    for (Row otherRow : selectedRows) {
                                        if (otherRow instanceof RecordRow) {
                                            String otherData = RecordUtils.getRawDataAsText(otherField,
                                                    ((RecordRow) otherRow).getRecord());
                                            if (recordId.equals(otherData)) {
                                                recordRow.setHighlight(true);
                                                if (first < 0)
                                                    first = i;
                                                last = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Counts every row, including rows that are not RecordRows, so first and last are
                // positions in the outline model.
                i++;
            }
            if (scroll && first >= 0) {
                mOutline.scrollRowsIntoView(first, last, true);
            }
            mOutline.redraw();
        }
    }

    public boolean setFocus() {
        if (mOutline != null && !mOutline.isDisposed()) {
            return mOutline.setFocus();
        }
        return false;
    }

    /**
     * Turns off the highlight on every RecordRow in the outline and redraws.
     */
    public void clearHighlights() {
        if (mOutline != null && !mOutline.isDisposed()) {
            List<Row> rows = mOutline.getModel().getRows();
            for (Row row : rows) {
                if (row instanceof RecordRow) {
                    RecordRow recordRow = (RecordRow) row;
                    recordRow.setHighlight(false);
                }
            }
            mOutline.redraw();
        }

    }

    /**
     * Clears all highlights, then looks up each record by primary key, falling back to an identity
     * match against mRows. With select true, the found rows are selected and left unhighlighted;
     * with select false, they are highlighted. Scrolling follows the same choice.
     */
    public void highlightRecords(Collection<IDataModelRecord> records, boolean scroll, boolean select) {
        if (mOutline != null && !mOutline.isDisposed()) {
            List<Row> rows = mOutline.getModel().getRows();
            for (Row row : rows) {
                if (row instanceof RecordRow) {
                    RecordRow recordRow = (RecordRow) row;
                    recordRow.setHighlight(false);
                }
            }
            List<RecordRow> highlightedRows = new ArrayList<RecordRow>();
            for (IDataModelRecord record : records) {
                synchronized (mRows) {
                    // A null primary key finds nothing, because null keys are never stored, so the
                    // identity search runs instead.
                    RecordRow row = mRowsByPrimaryKey.get(RecordUtils.getPrimaryKey(mTable, record));
                    if (row == null) {
                        for (RecordRow recordRow : mRows) {
                            if (recordRow.getRecord() == record) {
                                recordRow.setHighlight(!select);
                                highlightedRows.add(recordRow);
                                break;
                            }
                        }
                    } else {
                        row.setHighlight(!select);
                        highlightedRows.add(row);
                    }
                }
            }
            if (select) {
                mOutline.getModel().select(highlightedRows, false);
                if (scroll) {
                    mOutline.scrollSelectionIntoView(true);
                }
            } else {
                if (scroll) {
                    mOutline.scrollRowsIntoView(highlightedRows, true);
                }
            }
            mOutline.redraw();
        }
    }

    /**
     * Unregisters from the controller so later table changes no longer reach this panel.
     */
    public void widgetDisposed(DisposeEvent e) {
        if (mController != null) {
            mController.removeTableSelectionListener(this);
        }
    }

    /**
     * Registered on the outline in buildOutline. Gaining focus clears old highlights and pushes
     * the current selection to linked tables.
     */
    public void focusGained(FocusEvent e) {
        clearHighlights();
        updateLinkedViews();
        if (mOutline != null && !mOutline.isDisposed()) {
            mOutline.setFocus();
        }
    }

    /**
     * Clears what linked tables show for this panel once the outline loses focus.
     */
    public void focusLost(FocusEvent e) {
        clearLinkedViews();

    }

    /**
     * Uses the frozen colour while the controller is frozen, otherwise the background saved in
     * mNormalBackground.
     */
    void updateBackground() {
        if (mOutline != null && !mOutline.isDisposed()) {
            if (mController.isFrozen()) {
                mOutline.setBackground(Colors.getFrozenBackground());
            } else {
                mOutline.setBackground(mNormalBackground);
            }
        }
    }

}
