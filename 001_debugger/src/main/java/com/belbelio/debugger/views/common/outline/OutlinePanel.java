package com.belbelio.debugger.views.common.outline;

import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextChangedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.IThreadChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ClipboardLocalSelectionTransfer;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.views.breakpoints.IBreakpointChangeListener;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.HasActionBars;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Header;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineListener;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Implements drag and drop and other property viewer functionality
 * not relating to the node model.
 */
public abstract class OutlinePanel extends Composite
                                   implements OutlineListener,
                                              IThreadModelListener,
                                              IThreadChangedEventListener,
                                              IExecutionStateChangedEventListener,
                                              IDisconnectEventListener,
                                              Freezable,
                                              DisposeListener,
                                              IControllerStateChangeListener,
                                              KeyListener,
                                              HasActionBars,
                                              IBreakpointChangeListener {
    ConnectionController            mController;
    DebugOutline                    mOutline;
    boolean                         mFrozen;
    private boolean                 mIsReady;
    boolean                         mPanelIsDragging = false;

    final Action mCopyAction = new Action() {
        @Override
        public void run() {
            // If the outline lacks focus, the copy goes to the focused control when it is a Text.
            // Any other focused control is ignored.
            if (getOutline().isFocusControl()) {
                copyToClipboard();
            } else {
                // Handle text boxes etc.
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (!focus.isDisposed() && focus instanceof Text) {
                        ((Text)focus).copy();
                    }
                }
            }
        }
    };

    final Action mCutAction = new Action() {
        @Override
        public void run() {
            if (getOutline().isFocusControl()) {
            cutToClipboard();
            } else {
                // Handle text boxes etc.
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (!focus.isDisposed() && focus instanceof Text) {
                        ((Text)focus).cut();
                    }
                }
            }
        }
    };

    /**
     * Paste action.
     */
    final Action mPasteAction = new Action() {
        @Override
        public void run() {
            if (getOutline().isFocusControl()) {
                clipboardPaste();
            } else {
                // Handle text boxes etc.
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (!focus.isDisposed() && focus instanceof Text) {
                        ((Text)focus).paste();
                    }
                }
            }
        }
    };

    final Action mDeleteAction = new Action() {
        @Override
        public void run() {
            if (getOutline().isFocusControl()) {
            deleteSelectionRequested(getOutline());
            } else {
                // Handle text boxes etc.
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (!focus.isDisposed() && focus instanceof Text) {
                        ((Text)focus).clearSelection();
                    }
                }
            }
        }
    };

    final Action mSelectAllAction = new Action() {
        @Override
        public void run() {
            if (getOutline().isFocusControl()) {
                getOutline().getModel().select();
            } else {
                // Handle text boxes etc.
                Display display = getDisplay();
                if (display != null) {
                    Control focus = display.getFocusControl();
                    if (!focus.isDisposed() && focus instanceof Text) {
                        ((Text)focus).selectAll();
                    }
                }
            }
        }
    };

    /** The context menu */
    private ContextMenu mContextMenu;

    /** The ID of the view self-identifies as, used for restoring */
    private String mViewID;

    DebuggerPage mPage;

    /**
     * Basic Constructor
     * 
     * @param parent
     *            - where this panel should be created
     * @param page
     *            - the page in which this property viewer lives.
     */
    public OutlinePanel(Composite parent, DebuggerPage page) {
        // Double buffering avoids flicker on redraw.
        super(parent, SWT.DOUBLE_BUFFERED);

        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

        // Listeners added here are removed in widgetDisposed.
        mController = page.getAnchor().getController();
        mController.getState().addControllerStateChangeListener(this);
        mController.getThreadModel().addThreadModelListener(this);

        mPage = page;
    }

    /**
     * Basic Constructor
     *
     * @param parent - where this panel should be created
     * @param uxContext - the object context in which this property viewer lives.
     */
    public OutlinePanel(Composite parent, UXContext uxContext) {
        // This constructor leaves mPage null. getActionBars then returns null, and busy-state and
        // global-action handling are skipped.
        super(parent, SWT.DOUBLE_BUFFERED);

        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);

        mController = uxContext.getController();
        mController.getState().addControllerStateChangeListener(this);
        mController.getThreadModel().addThreadModelListener(this);
    }

    /**
     * @return the page associated with this panel
     */
    public DebuggerPage getPage() {
        return mPage;
    }

    /**
     * @return the action bars of the page, or null if there is no page (or it is disposed: Page.dispose drops
     *         its site, and the pages dispose their panels after it)
     */
    @Override
    public IActionBars getActionBars() {
        if (mPage == null || mPage.getSite() == null) {
            return null;
        }
        return mPage.getSite().getActionBars();
    }

    /**
     * Creates the outline using the specified columns
     * 
     * @param columns
     * @param columnsToHide 
     */
    protected final void initialize(DebuggerColumnEnum[] columns, DebuggerColumnEnum... columnsToHide) {
        // Registered first so widgetDisposed can remove the listeners added further down.
        addDisposeListener(this);

        Header header = new Header(this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(header);

        // Create model
        OutlineModel model = new OutlineModel();
        // columnsToHide may be null. Hidden columns are still added to the model, only made
        // invisible.
        HashSet<DebuggerColumnEnum> hiddenSet = new HashSet<DebuggerColumnEnum>();
        if (columnsToHide != null) {
            hiddenSet.addAll(Arrays.asList(columnsToHide));
        }

        for (DebuggerColumnEnum column : columns) {
            DebuggerColumn createColumn = column.createColumn(this);
            if (hiddenSet.contains(column)) {
                createColumn.setVisible(false);
            }
            model.addColumn(createColumn);
        }

        // Create outline
        mOutline = new DebugOutline(this, model, true);
        // With a page, the outline starts DISABLED until enablement is computed from the
        // controller state.
        if (mPage != null) {
            mPage.setBusyControl(mOutline);
            mPage.setBusyState(BusyHelper.BusyState.DISABLED);
        }
        mOutline.getModel().setUserRef(mOutline);
        mOutline.setHeader(header);
        mOutline.addOutlineListener(this);
        mOutline.addKeyListener(this);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(mOutline);

        setupDragAndDropSupport(mOutline);

        // With the base setFrozen this changes nothing, because mFrozen starts false. Edit state
        // is set explicitly at the end of initialize.
        setFrozen(false);

        // Create context menu
        mContextMenu = new ContextMenu(mOutline);
        mContextMenu.add(new DataFormatterContributor(this));

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        mController.addDebuggerEventListener(this);
        mIsReady = true;

        connectionManager.getWatchpointModel().addWatchpointChangeListener(this);
        
        connectionManager.getBreakpointModel().addBreakpointChangeListener(this);
        connectionManager.getTracepointModel().addBreakpointChangeListener(this);

        hookGlobalActions();

        mOutline.setCanEdit(!mFrozen);
    }

    /**
     * Adds the listener to the Outline to switch the global cut and paste actions to be active only
     * when the focus is in the Outline. Thus Ctrl+A etc. can be handled appropriately. It also means Cut and
     * Paste of text can work within other controls.
     */
    private void hookGlobalActions() {
        // The global cut, copy, paste, delete and select-all handlers are installed only while the
        // outline has focus. They are cleared again on focus loss, so other controls keep their
        // own behaviour. Nothing happens when there is no page.
        getOutline().addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                IActionBars actionBars = getActionBars();
                if (actionBars != null) {
                    actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
                    actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
                    actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
                    actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
                    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
                    actionBars.updateActionBars();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                IActionBars actionBars = getActionBars();
                if (actionBars != null) {
                    actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), mCutAction);
                    actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), mCopyAction);
                    actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), mPasteAction);
                    actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), mDeleteAction);
                    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mSelectAllAction);
                    actionBars.updateActionBars();
                }
            }
        });
    }

    protected void setupDragAndDropSupport(Outline outline) {
        Transfer[] transfers = new Transfer[] {
                LocalSelectionTransfer.getTransfer(),
                NodeTransfer.getInstance(),
                TextTransfer.getInstance(),
        };
        // Only copy and link are offered. Dragging never removes rows from this outline.
        DragSource dragSource = new DragSource(outline, DND.DROP_COPY|DND.DROP_LINK);
        dragSource.setTransfer(transfers);
        // The outline is registered first, so its own drag handling sees each event before the
        // listener below.
        dragSource.addDragListener(outline); // Allows the outline to handle drag also using its API
        dragSource.addDragListener(new DragSourceListener() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // Check there is a selection on panels that do not support transfer
                IStructuredSelection structuredSelection = getSelectionForClipboard();
                if (structuredSelection == null || structuredSelection.isEmpty()) {
                    NodeTransferObject[] selection = getOutline().getSelectionAsExpressionTransfer();
                    if (selection != null && selection.length > 0) {
                        event.doit = true;
                    } else {
                        event.doit = false;
                    }
                } else {
                    LocalSelectionTransfer.getTransfer().setSelection(structuredSelection);
                    // Only the low 16 bits of the event time are stored. For example, 0x12345
                    // becomes 0x2345.
                    LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFF);
                    event.doit = true;
                }

                if (event.doit) {
                    mPanelIsDragging = true;
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                } else if (NodeTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = getOutline().getSelectionAsExpressionTransfer();
                } else if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
                    String selectionAsText = outline.getSelectionAsText();
                    // An empty text selection vetoes the transfer instead of sending an empty
                    // string.
                    if (selectionAsText.isEmpty()) {
                        event.doit = false;
                    } else {
                        event.data = selectionAsText;
                    }
                } else {
                    event.doit = false;
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // Clears the shared LocalSelectionTransfer selection so a later drag cannot pick
                // up this one's. It also ends the isDragSource window.
                mPanelIsDragging = false;
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }
        });
    }

    /**
     * True from an accepted dragStart until dragFinished.
     */
    public boolean isDragSource() {
        return mPanelIsDragging;
    }

    /**
     * @return is this panel ready (and operational)
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * @return target context object
     */
    public ConnectionController getController() {
        return mController;
    }

    /**
     * @return tag used to save panel expansion state
     */
    protected abstract String getNodeStateTag();
    
    protected abstract int getNameColumnID();
    
    protected abstract int getValueColumnID();

    /**
     * @return the panel's Outline
     */
    public DebugOutline getOutline() {
        return mOutline;
    }

    /**
     * Things that when disposed as dependant on the context model
     * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    @Override
    public final synchronized void widgetDisposed(DisposeEvent event) {
        mController.getState().removeControllerStateChangeListener(this);
        mController.removeDebuggerEventListener(this);

        mController.getThreadModel().removeThreadModelListener(this);

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        connectionManager.getWatchpointModel().removeWatchpointChangeListener(this);
        connectionManager.getBreakpointModel().removeBreakpointChangeListener(this);
        connectionManager.getTracepointModel().removeBreakpointChangeListener(this);
    }

    /**
     * @see com.belbelio.debugger.views.common.Freezable#isFrozen()
     */
    @Override
    public final boolean isFrozen() {
        return mFrozen;
    }

    @Override
    public void setFrozen(boolean frozen) {
        // Acts only on a real change. mFrozen is updated before the outline reads it.
        if (frozen != isFrozen()) {
            mFrozen = frozen;
            mOutline.setCanEdit(!mFrozen);
            mOutline.setFrozen(frozen);
            mOutline.redraw();
        }
    }

    /*--------------------------- Event listener plumbing ---------------------------*/

    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event) {
        // Override if needed
    }

    /* (non Javadoc) Event on models updated */
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent updateEvent) {
        // Override if needed
    }
    
    /* (non Javadoc) Event on thread changed */
    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads) {
        // Events from other controllers are ignored.
        if (controller == mController) {
            updateEnablement();
        }
    }

    @Override
    public void threadModelChanged(ConnectionController controller, IWorkManager updated) {
        if (controller == mController) {
            updateEnablement();
        }
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread thread) {
        if (controller == mController) {
            updateEnablement();
        }
    }

    @Override
    public void currentStackElementChanged(ConnectionController controller, UXThread thread) {
        // Override if needed
    }

    /* (non Javadoc) Event fired when context changes) */
    @Override
    public void observeEvent(ConnectionController controller, ExecutionContextChangedEvent event) {
        // Override if needed
    }

    /**
     * Updates the enabled status of the outline and the page on the UI thread,
     * taking into account whether this view is frozen.
     */
    private void updateEnablement() {

        // Listener callbacks may arrive on other threads, so the outline and page are touched only
        // on the UI thread. A BUSY page keeps its state; otherwise it follows shouldEnable, which
        // includes mFrozen.
        UITask.callOnUIThread(new Runnable() {

            @Override
            public void run() {
                boolean shouldEnable = !mFrozen && OutlinePanel.this.shouldBeEnabled(mController.getPermissions());
                mOutline.setCanEdit(shouldEnable);
                if (mPage != null) {
                    if (mPage.getBusyState() != BusyHelper.BusyState.BUSY) {
                        mPage.setBusyState(shouldEnable ? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
                    }
                    mPage.updateActionEnablement();
                }
            }
        });
    }

    /* (non Javadoc) Event on end session fired) */
    @Override
    public final void observeEvent(ConnectionController controller, DisconnectEvent updateEvent) {
        // Final so a disconnect always refreshes enablement.
        if (controller == mController) {
            updateEnablement();
        }
    }

    /* Event on controller state changed */
    @Override
    public void controllerStateChanged(ControllerState state) {
        // Events for other controllers are ignored. The update is marshalled to the UI thread.
        if (state.getController() == mController) {
            UITask.callOnUIThread(new Runnable() {
                @Override
                public void run() {
                    OutlinePanel.this.controllerStateChanged();
                }
            });
        }
    }

    /**
     * Updates the enablement of this view in response to a change in the controller state
     */
    protected void controllerStateChanged() {
        // Unlike updateEnablement, the busy state here ignores mFrozen. A frozen panel can
        // therefore show NORMAL while its outline stays read-only.
        boolean shouldBeEnabled = shouldBeEnabled(mController.getPermissions());
        mOutline.setCanEdit(!mFrozen && shouldBeEnabled);
        if (mPage != null) {
            if (mPage.getBusyState() != BusyHelper.BusyState.BUSY) {
                mPage.setBusyState(shouldBeEnabled ? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
            }
        }
    }
    
    /**
     * @param permissions the controller state permissions
     * @return whether the widget should be enabled
     */
    protected abstract boolean shouldBeEnabled(ControllerStatePermissions permissions);
    
    /* (non Javadoc) Set event priority */
    @Override
    public final IDebuggerEventListener.Priority getPriority() {
        return IDebuggerEventListener.Priority.NORMAL;
    }

    /**
     * Initialises panel contents and restores the column configuration
     * 
     * @param viewID - the ID of the view, used for restoring the column configuration
     */
    public void setup(String viewID) {
        mViewID = viewID;

        // Setup model with rows
        OutlineModel model = mOutline.getModel();
        StdSelection selection = model.getSelection();
        // Selection notifications and lazy adjusting are switched off while rows are added in
        // bulk. The caller's notify setting is then restored rather than forced on.
        boolean canNotify = selection.canNotify();
        selection.setNotify(false);
        mOutline.setAllowLazyAdjust(false);
        for (Row row : getTopRows()) {
            model.addRow(row, true);
        }
        mOutline.setAllowLazyAdjust(true);
        mOutline.sizeColumnsToFit();
        selection.setNotify(canNotify);

        // Get the column configuration
        String config = mOutline.getDefaultConfig();
        try {
            if (mController != null) {
                // Key is viewID plus ":DebugOutlineColumnState", matching dispose. The default
                // config is used when nothing is stored. If getAttribute throws, applyConfig is
                // skipped and the error is only logged.
                config = mController.getConfigurationData().getAttribute(mViewID + ":DebugOutlineColumnState", config);
                getOutline().applyConfig(config, false, true);
            }
        } catch (CoreException e) {
            DebuggerPlugin.log(e);
        }
        
        // Updating scroll bars
        mOutline.adjustScrollBarsForContent();
    }

    /**
     * @return collection of top level rows
     */
    protected abstract ArrayList<Row> getTopRows();

    /**
     * Deletes the selected rows, if not frozen
     * 
     * @see com.belbelio.eclipse.toolkit.widget.outline.OutlineListener#deleteSelectionRequested(com.belbelio.eclipse.toolkit.widget.outline.Outline)
     */
    @Override
    public final void deleteSelectionRequested(Outline outline) {
        // Delete requests are ignored while frozen, whatever the outline's edit state.
        if (isFrozen()) {
            return;
        }
        deleteSelectedRows();
    }

    /**
     * Open editor for the selected rows, if editing is allowed
     *
     * @see com.belbelio.eclipse.toolkit.widget.outline.OutlineListener#openSelectionRequested(com.belbelio.eclipse.toolkit.widget.outline.Outline)
     */
    @Override
    public void openSelectionRequested(Outline outline) {
        // Opens at most one editor: on the first selected FormattableRow whose value column is
        // editable and has no special value cell.
        if (!mOutline.canEdit()) {
            return;
        }
        // Open editor for any valid, selected row
        OutlineModel model = mOutline.getModel();
        StdSelection selection = model.getSelection();
        int i = selection.firstSelectedIndex();

        Column column = mOutline.getModel().getColumnWithID(getValueColumnID());
        while (i >= 0) {
            Row row = model.getRowAtIndex(i);
            if (row instanceof FormattableRow) {
                FormattableRow fr = (FormattableRow)row;
                if (fr.canEdit(column) && !fr.hasSpecialValueCell()) {
                    mOutline.setEditor(fr.createCellEditor(outline, column));
                    break;
                }
            }

            // The loop ends when the selection yields a negative index.
            i = selection.nextSelectedIndex(i + 1);
        }
    }
    
    /**
     * Updates the actions based on the current selection on the Outline
     *
     * @see com.belbelio.eclipse.toolkit.widget.outline.OutlineListener#selectionChanged(com.belbelio.eclipse.toolkit.widget.outline.Outline)
     */
    @Override
    public void selectionChanged(Outline outline) {
        OutlineModel model = mOutline.getModel();
        StdSelection selection = model.getSelection();

        boolean haveSelection = !selection.isEmpty();
        boolean editable = isEditable();

        // Base isEditable is false, so cut and delete stay disabled unless a subclass overrides
        // it.
        mCutAction.setEnabled(editable && haveSelection);
        mCopyAction.setEnabled(haveSelection);
        mPasteAction.setEnabled(isPastable());
        mDeleteAction.setEnabled(editable && haveSelection);
        // Disabled when every row is already selected. This includes an empty outline with an
        // empty selection.
        mSelectAllAction.setEnabled(selection.getCount() != model.getRowCount());
    }

    /**
     * @return whether the panel selection can be cut and deleted
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * @return the structured selection on this panel, to be used for Clipboard and Drag and Drop
     */
    protected IStructuredSelection getSelectionForClipboard() {
        return null;
    }

    /**
     * Copy the current selection to the Clipboard
     */
    public void copyToClipboard() {
        DebugOutline outline = getOutline();

        // The structured selection may be null. In that case the clipboard gets only node and text
        // data. The data and transfers arrays must stay paired index by index.
        IStructuredSelection structuredSelection = getSelectionForClipboard();
        ClipboardLocalSelectionTransfer.getTransfer().setSelection(structuredSelection);

        NodeTransferObject[] selection = getOutline().getSelectionAsExpressionTransfer();
        NodeTransfer.getInstance().setTransferObjects(selection);

        // Putting selection as text (for all panels, including that do not place the
        // StructuredSelection AND to copy as text into external applications).
        Object[] data;
        Transfer[] transfers;
        if (structuredSelection == null) {
            data = new Object[] { selection, outline.getSelectionAsText() };
            transfers = new Transfer[] { NodeTransfer.getInstance(), TextTransfer.getInstance() };
        } else {
            data = new Object[] { structuredSelection, selection, outline.getSelectionAsText() };
            transfers = new Transfer[] { ClipboardLocalSelectionTransfer.getTransfer(), NodeTransfer.getInstance(),
                            TextTransfer.getInstance() };
        }

        // Use the DND transfer objects for other views (e.g. transfers into the Console) but also use
        // text transfer so that we can paste into other applications
        ClipboardUtils.setClipboard(data, transfers);
    }

    /**
     * Copy the current selection to the Clipboard and delete it
     */
    public void cutToClipboard() {
        // Nothing happens when frozen. The copy must come before the delete, which removes the
        // selected rows.
        if (isFrozen()) {
            return;
        }
        copyToClipboard();
        deleteSelectedRows();
    }

    /**
     * @return whether the panel can react to a paste action (override this)
     */
    public boolean isPastable() {
        return false;
    }

    /**
     * Handles a paste action (override this)
     */
    public void clipboardPaste() {
        // Just override if needed
    }

    /**
     * Deletes the rows selected (override this)
     */
    public void deleteSelectedRows() {
        // Just override if needed
    }

    /**
     * Selects all rows in the panel
     */
    void selectAll() {
        // Same focus dispatch as the select-all action, but without the disposed check on the
        // focused control.
        if (mOutline.isFocusControl()) {
            mOutline.getModel().select();
        } else {
            // Handle text boxes etc.
            Display display = getDisplay();
            if (display != null) {
                Control focus = display.getFocusControl();
                if (focus instanceof Text) {
                    ((Text)focus).selectAll();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Drops the global handlers so the action bars keep no actions pointing at this disposed
        // panel.
        IActionBars actionBars = getActionBars();
        if (actionBars != null) {
            actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
            actionBars.updateActionBars();
        }

        // The column layout is saved under the same viewID-based key that setup reads. This
        // happens before super.dispose, while mOutline is still alive.
        try {
            if (mController != null && mOutline != null) {
                ConfigurationData configData = mController.getConfigurationData();
                // Save the changed column configuration
                if (configData != null && mOutline.getModel() != null) {
                    configData.setAttribute(mViewID + ":DebugOutlineColumnState", mOutline.getConfig());
                }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }

        super.dispose();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * @return the name of the PanelType used in the formatter pref page
     */
    public abstract String getPanelTypeName();

    /**
     * @return the context menu
     */
    public ContextMenu getContextMenu() {
        return mContextMenu;
    }

    @Override
    public void breakpointModelChanged(ConnectionController controller) {
        // Handle breakpoint changes
        if (controller == mController) {
            // The outline may be disposed by the time this runs on the UI thread.
            UITask.callOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Handle outline disposed case
                    if (mOutline != null && !mOutline.isDisposed()) {
                        mOutline.redraw();
                    }
                }
            });
        }
    }
}
