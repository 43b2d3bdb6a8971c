/*
 * Shows a tree of debugger expressions backed by an ExpressionTree whose root is an
 * ExpressionsNode, and lets the user add them by typing, the toolbar, clipboard paste and drag and
 * drop. Every input path (node transfers, C elements, symbols, breakpoint objects, memory ranges
 * and blocks, plain text) ends in addExpression or a root-node method, followed by saveState and
 * updateTree. The tree then calls back into treeStructureChanged, which repopulates the outline
 * unless frozen, selects and scrolls to a newly added row, and resets the busy state. The flags
 * mNodeAdded and mShouldScrollIntoView carry state from an add, delete or click to the next
 * structure-change callback. Frozen state blocks typing, pasting and the toolbar actions.
 */
package com.belbelio.debugger.views.expressions;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.model.ExpressionTree;
import com.belbelio.debugger.model.ExpressionsNode;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueTree;
import com.belbelio.debugger.model.VariableTreeListener;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.ConfirmationDialog;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.breakpoints.UXPointTransferObject;
import com.belbelio.debugger.views.common.outline.NodeTransfer;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValuePanel;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.memory.MemorySelectionBlock;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.debugger.views.target.TargetPanel;
import com.belbelio.debugger.views.target.TargetTransfer;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ExpressionsPanel extends ValuePanel implements VariableTreeListener, MouseListener
{
    /**
     * Suffix added to the configuration key to store the list of expression types; loadState pairs
     * that list with the expressions by index.
     */
    public static final String EXPRESSION_TYPES = ".ExpressionTypes";

    /**
     * Set only when an expression is committed on the new-expression placeholder node;
     * treeStructureChanged consumes it to select and scroll to the last row.
     */
    private boolean mNodeAdded = false;
    /**
     * Cleared by mouseDown and deleteSelectedRows so the next structure change does not jump the
     * view; set back to true after every unfrozen structure change.
     */
    private boolean mShouldScrollIntoView = true;

    /**
     * The three toolbar actions keep a reference back to this panel; updateToolbarEnablement and
     * editorChanged switch them on and off.
     */
    private Action mNewExpressionAction = new NewExpressionAction(this);
    private Action mDeleteExpressionAction = new DeleteExpressionAction(this);
    private Action mDeleteAllAction = new RemoveAllExpressionAction(this);

    NodeTransfer mNodeTransfer = NodeTransfer.getInstance();
    TextTransfer mTextTransfer = TextTransfer.getInstance();
    LocalSelectionTransfer mLocalSelectionTransfer = LocalSelectionTransfer.getTransfer();
    /**
     * Order matters: dragEnter tries the transfers in this order, so node transfers win over local
     * selections, and local selections win over plain text.
     */
    Transfer[] transfers = new Transfer[] {mNodeTransfer, mLocalSelectionTransfer, mTextTransfer};

    /**
     * The Constructor.
     *
     * @param parent the parent composite
     * @param page the page owning this panel
     */
    public ExpressionsPanel(Composite parent, ExpressionsPage page)
    {
        super(parent, page);
        mValueTree = new ExpressionTree(page.getAnchor(), page.getViewID());
        // The listener is registered before the first updateTree, so the initial population
        // reaches treeStructureChanged.
        mValueTree.addTreeListener(this);

        initialize(ValueTreeColumns.values(), ValueTreeColumns.GUI_NAME);
        setup(page.getViewID());
        // Saved expressions are added to the root before the first updateTree, so they appear in
        // the first population; loadState reads the view site through getPage(), so this
        // constructor needs a page.
        loadState();
        mValueTree.updateTree(false);
        // Set to NORMAL without checking controller permissions; finishedBusy recomputes the state
        // from permissions on the next structure change.
        getPage().setBusyState(BusyHelper.BusyState.NORMAL);
        getOutline().addMouseListener(this);
    }

    /**
     * Context-based variant that shows one given expression; it neither restores saved expressions
     * nor sets a busy state.
     */
    public ExpressionsPanel(Composite parent, UXContext context, String expression, String viewID)
    {
        super(parent, context);
        mValueTree = new ExpressionTree(context, viewID);
        mValueTree.addTreeListener(this);

        initialize(ValueTreeColumns.values(), ValueTreeColumns.GUI_NAME);
        setup(viewID);

        // add custom expression here
        ExpressionsNode expRoot = getExpressionsRootNode();
        // The expression is added straight to the root and is not persisted, because saveState is
        // not called here.
        expRoot.addExpression(expression);

        mValueTree.updateTree(false);
        getOutline().addMouseListener(this);
    }

    @Override
    protected void setupDragAndDropSupport(final Outline outline)
    {
        super.setupDragAndDropSupport(outline);

        // The drop target only allows copy operations, matching the copy detail set in dragEnter
        // and dragOperationChanged.
        final DropTarget dropTarget = new DropTarget(outline, DND.DROP_COPY);
        dropTarget.setTransfer(transfers);
        dropTarget.addDropListener(new DropTargetListener()
        {

            @Override
            public void dragEnter(DropTargetEvent event)
            {
                // Starts as rejected; only a matching data type later switches it to copy, so each
                // early return leaves the drag refused.
                event.detail = DND.DROP_NONE;

                // if we have a drag coming from us, reject it
                if (isDragSource() || isFrozen())
                {
                    return;
                }

                // Check if it's a type we can handle
                int ok = 0;
                for (Transfer transfer : transfers)
                {
                    for ( ; ok < event.dataTypes.length; ok++)
                    {
                        TransferData tran = event.dataTypes[ok];

                        if (!transfer.isSupportedType(tran))
                        {
                            continue;
                        }

                        if (transfer == mNodeTransfer)
                        {
                            // It's our custom type; need to check what it is

                            NodeTransferObject[] data = (NodeTransferObject[]) event.data;
                            if (data == null)
                            {
                                // Asynchronous processing means the data is needed later
                                data = mNodeTransfer.getTransferObjects();
                            }

                            if (data != null && data.length > 0)
                            {
                                break;
                            }
                        }
                        else if (transfer == mLocalSelectionTransfer)
                        {
                            // LocalSelectionTransfer.getTransfer() returns the same singleton held
                            // in mLocalSelectionTransfer.
                            ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();

                            if (selection instanceof IStructuredSelection)
                            {
                                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                                for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();)
                                {
                                    Object object = iterator.next();
                                    // One target item anywhere in the selection refuses the whole
                                    // drag, even if other items could be used.
                                    if (object instanceof TargetTransfer)
                                    {
                                        //we cannot accept TargetNode(s)
                                        return;
                                    }
                                }
                            }

                            if (selection != null && !selection.isEmpty())
                            {
                                // We can accept the element
                                break;
                            }
                        }
                        else if (transfer == mTextTransfer)
                        {
                            String text = (String) event.data;
                            if (text == null)
                            {
                                // Asynchronous processing means the data is needed later
                                text = (String) mTextTransfer.nativeToJava(tran);
                            }

                            if (text != null && !text.isEmpty())
                            {
                                // We have non null, non empty text
                                break;
                            }
                        }
                    }

                    // Reached with ok below the length only after a break, so later transfers are
                    // not tried.
                    if (ok < event.dataTypes.length)
                    {
                        break;
                    }
                    ok = 0;
                }

                if (ok < event.dataTypes.length)
                {
                    // Accept any transfer type, we'll sort it out later
                    event.currentDataType = event.dataTypes[ok];
                    event.detail = DND.DROP_COPY;
                }
            }

            @Override
            public void dragOperationChanged(DropTargetEvent event)
            {
                // With no modifier key the drag asks for the default operation; it is mapped to
                // copy, the only operation the target accepts.
                if (event.detail == DND.DROP_DEFAULT)
                {
                    event.detail = DND.DROP_COPY;
                }
            }

            @Override
            public void dragOver(DropTargetEvent event)
            {
                // Drops are not placed relative to the row under the cursor, so no insert or
                // select feedback is drawn.
                event.feedback = DND.FEEDBACK_NONE;
            }

            @Override
            public void drop(DropTargetEvent event)
            {
                // Kinds are tried as node transfers, then local selection, then text; each
                // successful branch returns, so one drop applies only one kind.
                if (mNodeTransfer.isSupportedType(event.currentDataType))
                {
                    NodeTransferObject[] expressions = (NodeTransferObject[]) event.data;
                    if (expressions != null)
                    {
                        pasteExpressions(expressions);
                        return;
                    }
                }

                // Locals type
                if (mLocalSelectionTransfer.isSupportedType(event.currentDataType))
                {
                    ISelection selection = mLocalSelectionTransfer.getSelection();
                    if (selection instanceof IStructuredSelection)
                    {
                        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                        boolean foundSome = false;

                        // The user is asked with the full selection size, including items that the
                        // loop below ignores; cancelling aborts the whole drop.
                        if (!ConfirmationDialog.confirmExpressions(structuredSelection.size()))
                        {
                            return;
                        }

                        for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();)
                        {
                            Object object = iterator.next();
                            if (object instanceof ICElement)
                            {
                                // A C element is added by its element name, while clipboardPaste
                                // adds the element's toString() text instead.
                                addElement((ICElement) object);
                                foundSome = true;
                            }
                            else if (object instanceof SymbolTransfer)
                            {
                                // The symbol's expression goes through pasteText, which splits it
                                // into lines and asks for its own confirmation.
                                pasteText(((SymbolTransfer) object).getExpression());
                                foundSome = true;
                            }
                            else if (object instanceof UXPointTransferObject)
                            {
                                addPoint((UXPointTransferObject) object);
                                foundSome = true;
                            }
                            else if (object instanceof IMemoryRange)
                            {
                                addMemoryBlock((IMemoryRange) object);
                                foundSome = true;
                            }
                            else if (object instanceof MemorySelectionBlock)
                            {
                                addMemorySelectionBlock((MemorySelectionBlock) object);
                                foundSome = true;
                            }
                            else if (object instanceof TargetPanel.TargetRow)
                            {
                                // The return ends the drop at this item; items handled earlier in
                                // the loop stay added.
                                foundSome = true;
                                //we cannot accept TargetNode(s) - should not even get here
                                return;
                            }
                        }
                        // When no item was recognised, the drop falls through to the plain-text
                        // branch.
                        if (foundSome)
                        {
                            return;
                        }
                    }
                }
                if (mTextTransfer.isSupportedType(event.currentDataType))
                {
                    String text = (String) event.data;
                    if (text != null && !text.isEmpty())
                    {
                        pasteText(text);
                        return;
                    }
                }
            }

            @Override
            public void dragLeave(DropTargetEvent event)
            {
            }

            @Override
            public void dropAccept(DropTargetEvent event)
            {
            }
        });
    }

    /**
     * @return the expressions roots node
     */
    ExpressionsNode getExpressionsRootNode()
    {
        // The cast holds because both constructors create an ExpressionTree; every add, delete and
        // save works on this root.
        return (ExpressionsNode) mValueTree.getRoot();
    }

    @Override
    public void dispose()
    {
        // Once the listener is removed, tree notifications no longer call back into this panel
        // while the tree is disconnected and the widgets are disposed.
        mValueTree.removeTreeListener(this);
        mValueTree.disconnectTree();

        super.dispose();
    }

    private void saveState()
    {
        // A panel without a page has no view site to derive the key from, so nothing is written.
        if(getPage() == null)
        {
            // abandon the mission, nothing to save...
            return;
        }
        ExpressionsNode expRoot = getExpressionsRootNode();
        ConnectionController controller = getController();

        try
        {
            // The secondary id separates several instances of the view; the primary instance has
            // none and uses the fixed id. Example: secondary id "2" stores under "2" and
            // "2.ExpressionTypes". The same key rule appears in loadState, and the two must match.
            String secondaryId = getPage().getView().getViewSite().getSecondaryId();

            String id = "debugger.view.ExpressionsView";
            if (secondaryId != null)
            {
                id = secondaryId;
            }
            // The expressions and their types are written as two lists that share the same index
            // order.
            controller.getConfigurationData().setAttribute(id, expRoot.getExpressions());
            controller.getConfigurationData().setAttribute(id + EXPRESSION_TYPES, expRoot.getExpressionTypes());
        }
        catch (CoreException exception)
        {
            DebuggerPlugin.log("Unable to save expression view state", exception);
        }
    }

    private void loadState()
    {
        ConnectionController controller = getController();
        ConfigurationData config = controller.getConfigurationData();
        try
        {
            String viewID = getPage().getView().getViewSite().getSecondaryId();
            String id = "debugger.view.ExpressionsView";
            if (viewID != null)
            {
                id = viewID;
            }
            // A null default means a missing attribute comes back as null, and the null check
            // below handles it.
            List<String> expressions = config.getAttribute(id, (List<String>) null);
            List<String> expressionTypes = config.getAttribute(id + EXPRESSION_TYPES, (List<String>) null);
            ExpressionsNode root = getExpressionsRootNode();
            if (expressions != null)
            {
                // index advances for skipped empty expressions too, so types stay lined up.
                // Example: expressions ["a", "", "b"] with types [t0, t1, t2] add a with t0 and b
                // with t2. When a types list exists it needs an entry at every expression index.
                int index = 0;
                for (String expression : expressions)
                {
                    // Empty expressions are skipped
                    if (!expression.isEmpty())
                    {
                        if (expressionTypes != null)
                        {
                            String type = expressionTypes.get(index);
                            root.addExpression(expression, type);
                        }
                        else
                        {
                            root.addExpression(expression);
                        }
                    }
                    index++;
                }
            }
        }
        catch (CoreException exception)
        {
            // Expressions added before the failure remain in the root.
            DebuggerPlugin.log(exception);
        }
    }

    /**
     * Set whether this viewer is frozen
     */
    @Override
    public void setFrozen(boolean frozen)
    {
        // The superclass runs first, so isFrozen() already reports the new value when it is passed
        // to the tree and used for action enablement.
        super.setFrozen(frozen);

        mValueTree.setFrozen(isFrozen());

        // Only an ExpressionsPage has page-level actions to refresh.
        if (getPage() instanceof ExpressionsPage)
        {
            ((ExpressionsPage) getPage()).updateActionEnablement();
        }

        updateToolbarEnablement(getOutline());
    }

    @Override
    protected String getNodeStateTag()
    {
        return "variables";
    }

    @Override
    protected int getNameColumnID()
    {
        // Column IDs are ordinals of ValueTreeColumns, the same enum passed to initialize in both
        // constructors.
        return ValueTreeColumns.NAME.ordinal();
    }

    @Override
    protected int getValueColumnID()
    {
        return ValueTreeColumns.VALUE.ordinal();
    }

    /**
     * @return the top level rows
     */
    @Override
    protected ArrayList<Row> getTopRows()
    {
        // One VTNodeRow is built for each root node of the tree.
        ArrayList<Row> rows = new ArrayList<Row>();

        for (VTNode node : mValueTree.getRootNodes())
        {
            rows.add(new VTNodeRow(node));
        }
        return rows;
    }

    /**
     * Notification that transactions are starting
     */
    @Override
    public void engineTransactionsStarting(ValueTree tree)
    {
        if (getPage() != null)
        {
            // The busy state set here is cleared by finishedBusy when treeStructureChanged
            // arrives.
            getPage().setBusyState(BusyHelper.BusyState.BUSY);
        }
    }

    /*
     * Callback for when the tree structure changes
     */
    @Override
    public void treeStructureChanged(ValueTree tree)
    {
        // The tree can call back after the panel is disposed, and the outline must not be touched
        // then.
        if (isDisposed())
        {
            return;
        }

        Outline outline = getOutline();

        // While frozen the outline keeps its old rows, but the busy state and toolbar are still
        // updated below.
        if (!isFrozen())
        {
            repopulateOutline(false);

            OutlineModel outlineModel = outline.getModel();
            if (mNodeAdded && mShouldScrollIntoView)
            {
                // select the newly added node
                Row lastRow = outlineModel.getRowAtIndex(outlineModel.getRowCount() - 1);
                outlineModel.select(lastRow, false);
                // The flag is cleared only when the scroll happens; if scrolling was suppressed,
                // mNodeAdded stays set and applies on a later structure change.
                mNodeAdded = false;
                outline.scrollSelectionIntoView(true);
            }
            // Reset flags
            mShouldScrollIntoView = true;
        }

        finishedBusy();
        //update the toolbar action enable/disable state
        selectionChanged(outline);
    }

    private void finishedBusy()
    {
        if (getPage() != null)
        {
            // NORMAL when the controller can evaluate expressions (see shouldBeEnabled), otherwise
            // DISABLED; the panel is redrawn in both cases.
            getPage().setBusyState(shouldBeEnabled(getController().getPermissions()) ? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
        }
        redraw();
    }

    public IAction[] getToolbarActions()
    {
        // A new array each call, holding the same three action instances whose enablement this
        // panel controls.
        return new IAction[] { mNewExpressionAction, mDeleteExpressionAction, mDeleteAllAction };
    }

    @Override
    public void selectionChanged(Outline outline)
    {
        super.selectionChanged(outline);

        // In a non-editable outline the actions keep their current enablement.
        if (outline.canEdit())
        {
            updateToolbarEnablement(outline);
        }
    }

    private void updateToolbarEnablement(Outline outline)
    {
        OutlineModel outlineModel = outline.getModel();

        StdSelection selection = outlineModel.getSelection();

        // Count only selected top level expression rows
        int selected = 0;

        // Walks the selected indexes until a negative index is returned. Only rows that
        // getMainNode accepts count, so nested rows and the placeholder row do not enable delete.
        for (int index = selection.firstSelectedIndex(); index >= 0; index = selection.nextSelectedIndex(index + 1))
        {
            Row row = outlineModel.getRowAtIndex(index);

            VTNode node = getMainNode(row);

            if (node != null)
            {
                selected++;
            }
        }

        mNewExpressionAction.setEnabled(!isFrozen());
        mDeleteExpressionAction.setEnabled(!isFrozen() && selected >= 1);
        // Counts every visible row, nested ones included; a single row never enables remove-all.
        mDeleteAllAction.setEnabled(!isFrozen() && getOutline().getModel().getRowCount() >1);

    }

    /**
     * Callback to notify when the editor changes
     *
     * @param outline
     */
    public void editorChanged(Outline outline)
    {
        // the expression being edited can be deleted while an editor is active
        if (outline.getEditor() != null)
        {
            mDeleteExpressionAction.setEnabled(true);
        }
        else
        {
            mDeleteExpressionAction.setEnabled(false);
        }
    }

    /**
     * Deletes the selected rows
     */
    @Override
    public void deleteSelectedRows()
    {
        // A deletion must not scroll to the last row; treeStructureChanged sets the flag back to
        // true.
        mShouldScrollIntoView = false;
        ArrayList<VTNode> nodesToRemove = new ArrayList<VTNode>();
        // While an editor is open, only the edited row is removed and the selection is ignored.
        if (getOutline().getEditor() != null)
        {
            Row intRow = getOutline().getEditor().getRow();
            nodesToRemove.add(getMainNode(intRow));
        }
        else
        {
            nodesToRemove = getSelectedExpressionNodes();
        }
        // Saving after the root changes keeps the stored lists in step with what is shown.
        getExpressionsRootNode().deleteNodes(nodesToRemove);

        saveState();
        mValueTree.updateTree(false);
    }

    public void deleteAllRows()
    {
        // Clears the root, and the following save stores the now-empty lists.
        getExpressionsRootNode().deleteAllNodes();

        saveState();
        mValueTree.updateTree(false);
    }

    private ArrayList<VTNode> getSelectedExpressionNodes()
    {
        ArrayList<VTNode> result = new ArrayList<VTNode>();

        for (Row row : getOutline().getModel().getSelectionAsList(true))
        {

            // Filters out nested rows and the placeholder row, so only top-level expressions are
            // deleted.
            VTNode node = getMainNode(row);
            if (node != null)
            {
                result.add(node);
            }
        }
        return result;
    }

    private VTNode getMainNode(Row row)
    {
        // Depth 0 is a top-level row; anything else, non-VTNode rows and the new-expression
        // placeholder give null.
        int depth = row.getDepth();

        if(row instanceof VTNodeRow)
        {
            VTNodeRow vtRow = (VTNodeRow) row;
            VTNode node = vtRow.getNode();

            if (depth == 0 && !(node instanceof ExpressionsNode.NewExpressionNode))
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Add an expression from a breakpoint
     *
     * @param pointObject the breakpoint object
     */
    public void addPoint(UXPointTransferObject pointObject)
    {
        // Memory objects prefer their range and fall back to the expression text; other objects
        // prefer a non-empty expression and fall back to the range.
        if (pointObject.isMemoryObject())
        {
            IMemoryRange range = pointObject.getRange();
            if (range != null)
            {
                addMemoryBlock(range);
            }
            else
            {
                addExpression(pointObject.getExpression(), null);
            }
        }
        else
        {
            String expression = pointObject.getExpression();
            if (expression == null || expression.isEmpty())
            {
                addMemoryBlock(pointObject.getRange());
            }
            else
            {
                addExpression(expression, null);
            }
        }
    }

    public void addExpression(String text, VTNode affectedNode)
    {
        // A null node appends a new expression; otherwise the existing node's expression is
        // replaced.
        if (affectedNode == null)
        {
            getExpressionsRootNode().addExpression(text);
        }
        else
        {
            getExpressionsRootNode().changeExpression(affectedNode, text);
        }
        // Committing on the placeholder row counts as an addition, so the next structure change
        // selects and scrolls to it.
        if (affectedNode instanceof ExpressionsNode.NewExpressionNode)
        {
            mNodeAdded = true;
        }
        // Saves and refreshes on every call, so a multi-line paste saves once per line.
        saveState();
        mValueTree.updateTree(false);
    }

    @Override
    public void nodeNameChange(ValueTree valueTree, VTNode affectedNode, String newValue)
    {
        // Renaming a node in the tree goes through the same path as adding, so edits are
        // persisted.
        addExpression(newValue, affectedNode);
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean isPastable()
    {
        // Checks node transfers, then text, then a local selection; clipboardPaste tries a local
        // selection before text.
        if (isFrozen())
        {
            return false;
        }

        boolean result = false;

        if (ClipboardUtils.getClipboardNodeTransfers() != null)
        {
            result = true;
        }
        else if (ClipboardUtils.getClipboardText() != null)
        {
            result = true;
        }
        else
        {
            ISelection localSelection = ClipboardUtils.getClipboardLocalSelection();
            if (localSelection != null && !localSelection.isEmpty())
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void clipboardPaste()
    {
        if (isFrozen())
        {
            // do not paste if Application is running(frozen outline)
            return;
        }
        // Node transfers take priority; the local selection and text are not used when node
        // transfers are present.
        NodeTransferObject[] nodeTransfers = ClipboardUtils.getClipboardNodeTransfers();

        if (nodeTransfers != null && nodeTransfers.length > 0)
        {
            pasteExpressions(nodeTransfers);
        }
        else
        {
            ISelection selection = ClipboardUtils.getClipboardLocalSelection();
            if (selection instanceof IStructuredSelection)
            {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                boolean foundSome = false;

                // Items are grouped by kind and applied after the loop in a fixed order: ranges,
                // memory blocks, breakpoint objects, symbols. C elements are pasted at once during
                // the loop, so the result may not follow selection order.
                List<SymbolTransfer> transfers = new ArrayList<SymbolTransfer>();
                List<MemorySelectionBlock> memories = new ArrayList<MemorySelectionBlock>();
                List<IMemoryRange> ranges = new ArrayList<IMemoryRange>();
                List<UXPointTransferObject> ptObjects = new ArrayList<UXPointTransferObject>();

                for (Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();)
                {

                    Object object = iterator.next();

                    if (object instanceof ICElement)
                    {
                        ICElement element = (ICElement) object;
                        pasteText(element.toString());
                        foundSome = true;
                    }
                    else if (object instanceof UXPointTransferObject)
                    {
                        ptObjects.add((UXPointTransferObject) object);
                        foundSome = true;
                    }
                    else if (object instanceof SymbolTransfer)
                    {
                        SymbolTransfer transfer = ((SymbolTransfer) object);
                        // Function symbols are added as text. Module symbols with an expression
                        // are added as text, and those without one are cast to IMemoryRange and
                        // added as memory. Other types add nothing but still count as found.
                        switch (transfer.getType())
                        {
                            case FUNCTION:
                                transfers.add((SymbolTransfer) object);
                                break;
                            case MODULE:
                                if (transfer.getExpression() != null)
                                {
                                    transfers.add((SymbolTransfer) object);
                                }
                                else
                                {
                                    ranges.add((IMemoryRange) object);
                                }
                                break;
                        }
                        foundSome = true;
                    }
                    else if (object instanceof IMemoryRange)
                    {
                        ranges.add((IMemoryRange) object);
                        foundSome = true;
                    }
                    else if (object instanceof MemorySelectionBlock)
                    {
                        memories.add((MemorySelectionBlock) object);
                        foundSome = true;
                    }
                }

                // The range overload asks for one confirmation for all ranges, while each memory
                // block asks for its own address count.
                if (!ranges.isEmpty())
                {
                    pasteMemoryBlocks(ranges.toArray(new IMemoryRange[ranges.size()]));
                }
                if (!memories.isEmpty())
                {
                    pasteMemoryBlocks(memories.toArray(new MemorySelectionBlock[memories.size()]));
                }
                if (!ptObjects.isEmpty())
                {
                    for (UXPointTransferObject ptObject : ptObjects)
                    {
                        addPoint(ptObject);
                    }
                }

                if (!transfers.isEmpty())
                {
                    for (SymbolTransfer transfer : transfers)
                    {
                        pasteText(transfer.getExpression());
                    }
                }

                // Once any item is recognised, the clipboard text is ignored.
                if (foundSome)
                {
                    return;
                }
            }
            // Reached when the selection is not structured or nothing in it was recognised.
            String text = ClipboardUtils.getClipboardText();
            if (text != null && !text.isEmpty())
            {
                pasteText(text);
                return;
            }
        }
    }

    /**
     * Paste expressions from another view
     *
     * @param expressions the expressions
     */
    public void pasteExpressions(NodeTransferObject[] expressions)
    {
        // The user is asked once for the whole batch; the state is saved and the tree refreshed
        // even if they decline.
        if (ConfirmationDialog.confirmExpressions(expressions.length))
        {
            for (NodeTransferObject nodeTransferObject : expressions)
            {
                getExpressionsRootNode().addNodeTransferObject(nodeTransferObject);
            }
        }
        saveState();
        mValueTree.updateTree(false);
    }
    /**
     * Each accepted range becomes one cast expression through addMemoryBlock, which saves and
     * refreshes per range.
     */
    public void pasteMemoryBlocks(IMemoryRange[] ranges)
    {
        if (ConfirmationDialog.confirmExpressions(ranges.length))
        {
            for (IMemoryRange range : ranges)
            {
                addMemoryBlock(range);
            }
        }
    }

    /**
     * Paste memory selection blocks as expressions
     *
     * @param ranges
     */
    public void pasteMemoryBlocks(MemorySelectionBlock[] ranges)
    {
        // No batch confirmation here; addMemorySelectionBlock asks once for each block.
        for (MemorySelectionBlock range : ranges)
        {
            addMemorySelectionBlock(range);
        }
    }

    // paste C objects (watches)
    void addElement(ICElement ic)
    {
        // The element name becomes the expression text.
        addExpression(ic.getElementName(), null);
    }

    /**
     * Paste text from the clipboard
     */
    public void pasteText(String paste)
    {
        // Splits on runs of CR and LF, so "a\r\n\r\nb" gives ["a", "b"] and the confirmation
        // counts 2. Within each line only the text before the first tab is kept, for example
        // "x\t5" adds "x".
        String[] tokens = paste.split("[\\n\\r]+");
        if(ConfirmationDialog.confirmExpressions(tokens.length))
        {
            for (String buffer : tokens)
            {
                String[] tab = buffer.split("\t");
                if(tab.length > 0)
                {
                    addExpression(tab[0], null);
                }
            }
        }
    }

    void addMemorySelectionBlock(MemorySelectionBlock data)
    {
        // One expression per address at the block's width, each prefixed with the cast for its
        // data size. Example: a 4-byte data size gives "*(long*)" followed by each address's
        // string form.
        List<IAddress> addresses = data.readAddressesByBlockWidth();
        if (!ConfirmationDialog.confirmExpressions(addresses.size()))
        {
            return;
        }
        // Passed as non-float, so 4- and 8-byte blocks always get integer casts here.
        String cast = createCast(data.getDataSize().getByteSize(), false);
        for (IAddress address : addresses)
        {
            addExpression(cast + address, null);
        }
    }


    /**
     * Maps a byte size to a C dereference cast: 1 char, 2 short, 4 float or long, 8 double or long
     * long. Any other size, such as 3 or 16, falls back to a char cast.
     */
    private String createCast(int size, boolean floatType)
    {

        String cast = "";
        switch (size)
        {
            case 1:
                cast = "*(char*)";
                break;
            case 2:
                cast = "*(short*)";
                break;
            case 4:
                if (floatType)
                {
                    cast = "*(float*)";
                }
                else
                {
                    cast = "*(long*)";
                }
                break;
            case 8:
                if (floatType)
                {
                    cast = "*(double*)";
                }
                else
                {
                    cast = "*(long long*)";
                }
                break;
            default:
                cast = "*(char *)";
                break;

        }
        return cast;
    }

    // paste Address string
    void addMemoryBlock(IMemoryRange range)
    {
        // A range with no address produces no expression and is only logged.
        if (range.isEmpty())
        {
            DebuggerPlugin.log("Unable to create an expression from item with no address");
            return;
        }
        // The size is narrowed to int; sizes outside 1, 2, 4 and 8 get the char cast.
        String cast = createCast((int) range.getSize(), range.isFloatingPoint());
        addExpression(cast + range.getAddress(), null);
    }

    /**
     * returns the expression row
     *
     * @return the row
     */
    VTNodeRow getExpressionRow()
    {
        // Linear scan for the first row whose node type is NEW_EXPRESSION; null when the outline
        // has no such row.
        Outline outline = getOutline();
        OutlineModel model = outline.getModel();
        List<Row> rows = model.getRows();

        for (Row row : rows)
        {
            if (row instanceof VTNodeRow)
            {
                VTNodeRow vtRow = (VTNodeRow) row;
                if (vtRow.getNode().getNodeType() == VTNode.NodeType.NEW_EXPRESSION)
                {
                    return vtRow;
                }
            }
        }

        return null;
    }

    /**
     * creates a new editor for "New expression" node
     */
    ExpressionEditor createNewEditor()
    {

        Outline outline = getOutline();
        OutlineModel model = outline.getModel();
        // The editor opens on column 0, the expression name column, of the placeholder row.
        Column firstColumn = model.getColumnAtIndex(0);
        VTNodeRow row = getExpressionRow();
        ExpressionEditor editor = null;
        // Without a placeholder row no editor is created and null is returned, so callers must
        // check.
        if (row != null)
        {
            editor = new ExpressionEditor(outline, row, firstColumn);
            outline.setEditor(editor);
        }
        return editor;

    }

    /**
     * Starts editing a new expression when a printable character or the insert key is pressed.
     *
     * @param event the event
     */
    @Override
    public void keyPressed(KeyEvent event)
    {
        // The base handler runs before the frozen check, so its key handling still works while
        // frozen.
        super.keyPressed(event);
        char character = event.character;

        // do not update expressions if Application is running(frozen outline)
        if(isFrozen())
        {
            return;
        }
        // A printable character opens the editor seeded with that character, and setSelection(1)
        // puts the caret after it so typing continues.
        if (!Character.isISOControl(character))
        {
            ExpressionEditor cellEditor = createNewEditor();

            if (cellEditor != null)
            {
                // The cast assumes the ExpressionEditor control is an SWT Text.
                Text text = (Text) cellEditor.getControl();
                String t = new String(new char[] { character });
                text.setText(t);
                text.setSelection(1);
            }
        }
        // if insert
        else if (event.keyCode == SWT.INSERT)
        {
            // Insert opens an empty editor on the placeholder row.
            createNewEditor();
        }
    }

    @Override
    public String getPanelTypeName()
    {
        return ExpressionsPanel_LS.PANEL_TYPE_NAME;
    }

    @Override
    public String getSearchDialogTitle()
    {
        return ExpressionsPanel_LS.SEARCH_TITLE;
    }

    @Override
    public String getSearchDialogMessage()
    {
        return ExpressionsPanel_LS.SEARCH_MESSAGE;
    }

    /**
     * The mouseDoubleClick handler.
     *
     * @param event the event
     */
    @Override
    public void mouseDoubleClick(MouseEvent event)
    {

    }

    @Override
    public void mouseDown(MouseEvent e)
    {
        //do not scroll the newly created empty row into view if the user is clicking on another row in the outline.
        mShouldScrollIntoView = false;
    }

    @Override
    public void mouseUp(MouseEvent e)
    {
    }

    @Override
    protected boolean shouldBeEnabled(ControllerStatePermissions state)
    {
        // finishedBusy uses this permission to choose between the NORMAL and DISABLED busy states.
        return state.canEvaluateExpressions();
    }

    @Override
    public void clearEngineCaches()
    {
        // The controller comes from the page's anchor, so this needs a page.
        ConnectionController controller = getPage().getAnchor().getController();
        if (controller != null)
        {
            controller.handleClearEngineCaches(false);
        }
    }

    /**
     * The Delete Expression Action
     */
    private static final class DeleteExpressionAction extends Action
    {
        ExpressionsPanel mPanel;

        DeleteExpressionAction(ExpressionsPanel panel)
        {
            super(ExpressionsPanel_LS.DELETE_EXPRESSION_ACTION_TITLE, DebuggerPlugin.getImageDescriptor("Remove.gif")); //$NON-NLS-1$
            setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveDisabled.gif"));
            mPanel = panel;
            // Starts disabled until updateToolbarEnablement sees a deletable selection or
            // editorChanged sees an open editor.
            setEnabled(false);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.action.Action#run()
         */
        @Override
        public void run()
        {
            mPanel.deleteSelectedRows();
        }
    }

    /**
     * The New Expression Action
     */
    private static final class NewExpressionAction extends Action
    {
        ExpressionsPanel mPanel;

        NewExpressionAction(ExpressionsPanel panel)
        {
            super(ExpressionsPanel_LS.NEW_EXPRESSION_ACTION_TITLE, DebuggerPlugin
                    .getImageDescriptor("Plus.gif"));
            setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("PlusDisabled.gif"));
            mPanel = panel;
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.action.Action#run()
         */
        @Override
        public void run()
        {
            // Does nothing visible when there is no placeholder row, since createNewEditor then
            // returns null.
            mPanel.createNewEditor();
        }
    }

    /**
     * The Remove All Expressions Action
     */
    private static final class RemoveAllExpressionAction extends Action
    {
        ExpressionsPanel mPanel;

        RemoveAllExpressionAction(ExpressionsPanel panel)
        {
            super(ExpressionsPanel_LS.REMOVE_ALL_EXPRESSION_ACTION_TITLE, DebuggerPlugin
                    .getImageDescriptor("RemoveAll.gif"));
            setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveAllDisabled.gif"));
            mPanel = panel;
            // Starts enabled; updateToolbarEnablement later requires more than one row and an
            // unfrozen panel.
            setEnabled(true);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.action.Action#run()
         */
        @Override
        public void run()
        {
            mPanel.deleteAllRows();
        }
    }

}
