/*
 * Shows one connection's breakpoints and their locations, watchpoints and tracepoints in a check
 * box tree that BreakpointProvider fills from the three shared models. The toolbar, view menu and
 * context menu offer actions on them. createPage must run first: it creates the viewer and actions
 * that the other methods use and registers this page with the models and the controller. dispose
 * removes those registrations. Edits go through BreakpointController or the breakpoint model, and
 * the tree follows only when a callback reaches breakpointModelChanged, which refreshes on the UI
 * thread.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.ShowInSource;
import com.belbelio.debugger.source.SourceStepper;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.breakpoints.actions.AlphaSortAction;
import com.belbelio.debugger.views.breakpoints.actions.BreakpointPropertiesAction;
import com.belbelio.debugger.views.breakpoints.actions.DisableAction;
import com.belbelio.debugger.views.breakpoints.actions.EnableAction;
import com.belbelio.debugger.views.breakpoints.actions.ExportAction;
import com.belbelio.debugger.views.breakpoints.actions.FindAction;
import com.belbelio.debugger.views.breakpoints.actions.ImportAction;
import com.belbelio.debugger.views.breakpoints.actions.OpenDisassemblyAction;
import com.belbelio.debugger.views.breakpoints.actions.OpenMemoryAction;
import com.belbelio.debugger.views.breakpoints.actions.OrderedSortAction;
import com.belbelio.debugger.views.breakpoints.actions.ResolveAction;
import com.belbelio.debugger.views.breakpoints.actions.SetBreakpointConditionAction;
import com.belbelio.debugger.views.breakpoints.actions.SignalsAction;
import com.belbelio.debugger.views.breakpoints.actions.SkipAllAction;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.debugger.views.memory.MemoryView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Breakpoints view's page for one connection: its breakpoints (with their locations),
 * watchpoints and tracepoints in a check box tree, the check box enabling each one.
 */
public class BreakpointPage extends DebuggerPage implements IBreakpointChangeListener, IDebuggerEventListener
{
    /**
     * The connection this page shows. It is the viewer's input, keeps the sort order, and is used
     * to drop model events meant for other connections.
     */
    private ConnectionController mController;
    /**
     * Null until createPage runs, which is why updateActionEnablement and breakpointModelChanged
     * check it.
     */
    private CheckboxTreeViewer mViewer;

    /**
     * Created in createActions. updateActionEnablement sets which of them apply to the current
     * selection.
     */
    private EnableAction mEnableAction;
    private DisableAction mDisableAction;
    private Action mRemoveAction;
    private Action mRemoveAllAction;
    private FindAction mFindAction;
    private OpenMemoryAction mOpenMemoryAction;
    private OpenDisassemblyAction mOpenDisassemblyAction;
    private SetBreakpointConditionAction mConditionAction;
    private ResolveAction mResolveAction;
    private BreakpointPropertiesAction mPropertiesAction;
    private AlphaSortAction mAlphaSortAction;
    private OrderedSortAction mOrderedSortAction;
    private SkipAllAction mSkipAllAction;
    private SignalsAction mSignalsAction;

    public BreakpointPage(UXContext context, DebuggerPagedView view)
    {
        super(context, view);
        mController = context.getController();
    }

    @Override
    public void createPage(Composite parent)
    {
        ConnectionManager manager = ConnectionManager.getInstance();

        mViewer = new CheckboxTreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mViewer.getControl());
        // One provider serves as content, label and check state provider, so the rows, their texts
        // and their check boxes all read the same models.
        BreakpointProvider provider = new BreakpointProvider(getAnchor(), manager.getBreakpointModel(), manager.getWatchpointModel(),
                manager.getTracepointModel());
        provider.setViewer(mViewer);
        mViewer.setContentProvider(provider);
        mViewer.setLabelProvider(provider);
        mViewer.setCheckStateProvider(provider);
        // Starts with the sort order the controller remembers, the same one that the sort actions
        // store.
        mViewer.setComparator(isAlphaSort() ? new BreakpointSorter() : new OrderedSorter());
        mViewer.setInput(mController);

        // Ticking or unticking a row enables or disables that point directly. Rows of other types
        // ignore the check box.
        mViewer.addCheckStateListener(event -> {
            if (event.getElement() instanceof UXPointObject)
            {
                ((UXPointObject) event.getElement()).enable(event.getChecked());
            }
        });
        mViewer.addSelectionChangedListener(event -> updateActionEnablement());
        mViewer.addDoubleClickListener(event -> openEditorsForSelectedBreakpoints());
        // The tree's selection becomes the site's selection, for views and actions that follow it.
        getSite().setSelectionProvider(mViewer);

        // The actions must exist before the bars and the context menu add them, and before their
        // enablement is set.
        createActions();
        fillActionBars(getSite().getActionBars());
        createContextMenu();

        // Each model is shared by all pages, so every change reaches every page.
        // breakpointModelChanged drops the changes meant for other connections.
        manager.getBreakpointModel().addBreakpointChangeListener(this);
        manager.getWatchpointModel().addWatchpointChangeListener(this);
        manager.getTracepointModel().addBreakpointChangeListener(this);
        mController.addDebuggerEventListener(this);
        // No row is selected yet, so the actions that need a selection start disabled.
        updateActionEnablement();
    }

    private void createActions()
    {
        mEnableAction = new EnableAction(this);
        mDisableAction = new DisableAction(this);
        // The lambda reads the selection when the action runs, not when the action is created.
        mRemoveAction = GlobalActions.createAction(GlobalActions.TYPE.REMOVE,
                () -> BreakpointController.getController(mController).remove(getSelection().iterator()));
        mRemoveAllAction = GlobalActions.createAction(GlobalActions.TYPE.REMOVE_ALL,
                () -> BreakpointController.getController(mController).removeAll());
        mFindAction = new FindAction(this);
        mOpenMemoryAction = new OpenMemoryAction(this);
        mOpenDisassemblyAction = new OpenDisassemblyAction(this);
        mConditionAction = new SetBreakpointConditionAction(this);
        mResolveAction = new ResolveAction(this);
        mPropertiesAction = new BreakpointPropertiesAction();
        mAlphaSortAction = new AlphaSortAction(this);
        mOrderedSortAction = new OrderedSortAction(this);
        mSkipAllAction = new SkipAllAction(mController, BreakpointController.getController(mController));
        // The toggle starts in the state that the breakpoint model holds for this connection.
        mSkipAllAction.setChecked(ConnectionManager.getInstance().getBreakpointModel().isSkipAllBreakpoints(mController));
        mSignalsAction = new SignalsAction(mController);
    }

    private void fillActionBars(IActionBars actionBars)
    {
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(mRemoveAction);
        toolBar.add(mRemoveAllAction);
        toolBar.add(mFindAction);
        toolBar.add(mSkipAllAction);

        IMenuManager menu = actionBars.getMenuManager();
        menu.add(new ImportAction(this));
        menu.add(new ExportAction(this));
        menu.add(new Separator());
        menu.add(mAlphaSortAction);
        menu.add(mOrderedSortAction);
        menu.add(new Separator());
        menu.add(mSignalsAction);

        // Redraws the toolbar and the action bars so the items just added appear.
        toolBar.update(true);
        actionBars.updateActionBars();
    }

    private void createContextMenu()
    {
        MenuManager menu = new MenuManager();
        menu.add(mFindAction);
        menu.add(mOpenMemoryAction);
        menu.add(mOpenDisassemblyAction);
        menu.add(new Separator());
        menu.add(mEnableAction);
        menu.add(mDisableAction);
        menu.add(mConditionAction);
        menu.add(mResolveAction);
        menu.add(new Separator());
        menu.add(mRemoveAction);
        menu.add(mRemoveAllAction);
        menu.add(new Separator());
        menu.add(mPropertiesAction);
        // Only the tree gets this menu. The find, remove and remove all actions are the same
        // objects as in the toolbar, so one enablement update serves both places.
        mViewer.getTree().setMenu(menu.createContextMenu(mViewer.getTree()));
    }

    public TreeViewer getTreeViewer()
    {
        return mViewer;
    }

    private IStructuredSelection getSelection()
    {
        return mViewer.getStructuredSelection();
    }

    @Override
    public void updateActionEnablement()
    {
        // This method may be called before createPage or from a refresh posted after the tree was
        // disposed. In either case there is nothing to update.
        if (mViewer == null || mViewer.getControl().isDisposed())
        {
            return;
        }
        IStructuredSelection selection = getSelection();
        boolean selected = !selection.isEmpty();
        boolean hasAddress = false;
        boolean hasBreakpoint = false;
        for (Object element : selection.toList())
        {
            // Any selected point with an address enables the memory and disassembly actions, so a
            // location without an address plus another point with one is enough. Only breakpoint
            // and location rows allow a condition.
            hasAddress |= element instanceof UXPointObject && ((UXPointObject) element).getAddress() != null;
            hasBreakpoint |= element instanceof UXBreakpoint || element instanceof UXLocation;
        }
        // These four actions need only a non-empty selection.
        mEnableAction.setEnabled(selected);
        mDisableAction.setEnabled(selected);
        mRemoveAction.setEnabled(selected);
        mFindAction.setEnabled(selected);
        mOpenMemoryAction.setEnabled(hasAddress);
        mOpenDisassemblyAction.setEnabled(hasAddress);
        mConditionAction.setEnabled(hasBreakpoint);
        mPropertiesAction.setSelection(selection);
        // The resolve action works out its own enablement.
        mResolveAction.updateEnablement();
    }

    @Override
    public void breakpointModelChanged(ConnectionController controller)
    {
        // Every page hears every connection's changes. A page whose tree is not created yet has
        // nothing to refresh.
        if (controller != mController || mViewer == null)
        {
            return;
        }
        // The refresh is posted to the tree's display thread, whatever thread sent the
        // notification. The page may be gone by the time it runs, hence the disposal check.
        mViewer.getControl().getDisplay().asyncExec(() -> {
            if (!mViewer.getControl().isDisposed())
            {
                mViewer.refresh();
                updateActionEnablement();
            }
        });
    }

    @Override
    public Priority getPriority()
    {
        return Priority.UI;
    }

    /**
     * Relabels the rows after each stop or step, so that the row the target stopped at is marked.
     */
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
        // A stop or step is handled like a model change: the tree is refreshed and its rows
        // relabelled.
        breakpointModelChanged(controller);
    }

    public boolean isAlphaSort()
    {
        // The sort order is kept by the controller, not by this page.
        return mController.getBreakpointSortOrder() == ConnectionController.SortOption.ALPHA;
    }

    public boolean isOrderedSort()
    {
        return mController.getBreakpointSortOrder() == ConnectionController.SortOption.ORDERED;
    }

    /**
     * Stores the order, re-sorts the tree with the matching comparator and unchecks the other sort
     * action. This method is what keeps the pair exclusive.
     */
    public void setAlphaSort()
    {
        mController.setBreakpointSortOrder(ConnectionController.SortOption.ALPHA);
        mViewer.setComparator(new BreakpointSorter());
        mOrderedSortAction.setChecked(false);
    }

    public void setOrderedSort()
    {
        mController.setBreakpointSortOrder(ConnectionController.SortOption.ORDERED);
        mViewer.setComparator(new OrderedSorter());
        mAlphaSortAction.setChecked(false);
    }

    public void setSelectedBreakpointsEnabled(boolean enabled)
    {
        BreakpointController.getController(mController).enable(getSelection().iterator(), enabled);
    }

    /**
     * Gives the selected breakpoints (or the breakpoints of the selected locations) the condition.
     * Read-only breakpoints are left as they are.
     */
    public void setSelectedBreakpointsCondition(String condition)
    {
        BreakpointController breakpointController = BreakpointController.getController(mController);
        for (Object element : getSelection().toList())
        {
            // A location stands for its breakpoint. Any other row type maps to null and is
            // skipped.
            UXBreakpoint breakpoint = element instanceof UXLocation ? ((UXLocation) element).getUXBreakpoint()
                    : element instanceof UXBreakpoint ? (UXBreakpoint) element : null;
            if (breakpoint == null || breakpoint.isReadOnly())
            {
                continue;
            }
            // The condition is put on the breakpoint object first, in both branches.
            breakpoint.setCondition(condition);
            if (breakpoint.getEngineBreakpoint() != null)
            {
                // The engine reports the change and the model follows.
                breakpointController.setEngineBreakpointCondition(breakpoint.getEngineBreakpoint(), condition);
            }
            else
            {
                // Without an engine breakpoint, the model is given the updated breakpoint directly
                // for this connection.
                ConnectionManager.getInstance().getBreakpointModel().setBreakpoint(mController, breakpoint);
            }
        }
    }

    /**
     * Opens the first selected point with an address in the Memory view.
     */
    public void openMemory()
    {
        // Only the first match is shown; the rest of the selection is ignored.
        UXPointObject point = getFirstSelectedWithAddress();
        if (point != null)
        {
            MemoryView.openMemoryView(point, getAnchor());
        }
    }

    /**
     * Opens the first selected point with an address in the Disassembly view.
     */
    public void openDisassembly()
    {
        UXPointObject point = getFirstSelectedWithAddress();
        if (point != null)
        {
            DisassemblyView.showDisassemblyView(point, getAnchor());
        }
    }

    /**
     * Walks the selection in its order and returns the first point object whose address is set, or
     * null if none has one.
     */
    private UXPointObject getFirstSelectedWithAddress()
    {
        for (Object element : getSelection().toList())
        {
            if (element instanceof UXPointObject && ((UXPointObject) element).getAddress() != null)
            {
                return (UXPointObject) element;
            }
        }
        return null;
    }

    /**
     * Opens each selected point's source line. A breakpoint whose host file is missing asks for
     * the file first; a point with an address only is shown through the debug information.
     */
    public void openEditorsForSelectedBreakpoints()
    {
        // The selection is copied into a list of its own before the loop, which may open dialogs
        // and editors.
        List<Object> elements = new ArrayList<Object>(getSelection().toList());
        for (Object element : elements)
        {
            if (element instanceof UXTracepoint)
            {
                UXTracepoint tracepoint = (UXTracepoint) element;
                // A tracepoint's file takes precedence. Only a tracepoint without a file is looked
                // up by address through the debug information.
                if (tracepoint.getFile() != null)
                {
                    IEditorPart editor = SourceStepper.internalOpenFile(tracepoint.getFile());
                    // Without an editor there is nothing to select, so the line offset is not
                    // computed.
                    reveal(editor, editor == null ? null : findLineOffset(tracepoint.getLineNumber(), editor));
                }
                else if (tracepoint.getAddress() != null)
                {
                    ShowInSource.showInSource(mController, tracepoint.getAddress());
                }
            }
            else if (element instanceof UXBreakpoint || element instanceof UXLocation)
            {
                UXBreakpoint breakpoint = element instanceof UXLocation ? ((UXLocation) element).getUXBreakpoint() : (UXBreakpoint) element;
                // May show a file dialog and, if the user picks a file, store it as the
                // breakpoint's host file.
                File file = findHostFile(breakpoint);
                if (file != null)
                {
                    IEditorPart editor = SourceStepper.internalOpenFile(file);
                    Point range = null;
                    if (editor != null)
                    {
                        // A location row selects its own offset, and a breakpoint row selects the
                        // breakpoint's offset.
                        range = element instanceof UXLocation ? ((UXLocation) element).findOffset(editor) : breakpoint.findOffset(editor);
                    }
                    reveal(editor, range);
                }
                else if (((UXPointObject) element).getAddress() != null)
                {
                    ShowInSource.showInSource(mController, ((UXPointObject) element).getAddress());
                }
            }
        }
    }

    /**
     * @return the breakpoint's host file; when it has a debug file but no host file on disk, the
     *         file the user picks, which then becomes the host file; null otherwise
     */
    private File findHostFile(UXBreakpoint breakpoint)
    {
        // A stored host file counts only while it exists as a regular file. A deleted or moved
        // file, or a directory, falls through to the dialog.
        File file = breakpoint.getHostFile();
        if (file != null && file.isFile())
        {
            return file;
        }
        String debugFile = breakpoint.getDebugFile();
        if (debugFile == null)
        {
            return null;
        }
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
        dialog.setText(BreakpointPage_LS.SELECT_SOURCE_FILE);
        // Backslashes become slashes so the name is split out on any host: "C:\src\main.c" becomes
        // "C:/src/main.c" and the dialog proposes "main.c".
        dialog.setFileName(new File(debugFile.replace('\\', '/')).getName());
        dialog.setFilterNames(new String[] { BreakpointPage_LS.SOURCE_FILE });
        dialog.setFilterExtensions(new String[] { "*.*" }); //$NON-NLS-1$
        String selected = dialog.open();
        // Cancelling leaves the breakpoint unchanged.
        if (selected == null)
        {
            return null;
        }
        file = new File(selected);
        // The choice is stored and saved, so later opens of this breakpoint skip the dialog while
        // the file exists.
        breakpoint.setHostFile(file);
        ConnectionManager.getInstance().getBreakpointModel().saveState(mController);
        return file;
    }

    private static Point findLineOffset(int line, IEditorPart editor)
    {
        try
        {
            // A bad line number is logged and gives null, so the editor opens without a selection.
            return UXBreakpoint.getLineNumberOffset(line, 0, editor);
        }
        catch (BadLocationException e)
        {
            DebuggerPlugin.log(e);
            return null;
        }
    }

    private static void reveal(IEditorPart editor, Point range)
    {
        if (editor == null)
        {
            return;
        }
        // The editor is brought to the front even when no range can be selected.
        editor.getSite().getPage().activate(editor);
        // Only text editors can select a range. A negative length is clamped to zero, so the range
        // (120, -1) just puts the caret at offset 120.
        if (range != null && editor instanceof ITextEditor)
        {
            ((ITextEditor) editor).selectAndReveal(range.x, Math.max(range.y, 0));
        }
    }

    @Override
    public void dispose()
    {
        ConnectionManager manager = ConnectionManager.getInstance();
        // Removes the registrations that createPage made, so the shared models stop calling a
        // disposed page.
        manager.getBreakpointModel().removeBreakpointChangeListener(this);
        manager.getWatchpointModel().removeWatchpointChangeListener(this);
        manager.getTracepointModel().removeBreakpointChangeListener(this);
        mController.removeDebuggerEventListener(this);
        // The actions exist only if createPage ran. Both are created in the same method, so
        // checking one covers both.
        if (mSkipAllAction != null)
        {
            mSkipAllAction.dispose();
            mSignalsAction.dispose();
        }
        super.dispose();
    }
}
