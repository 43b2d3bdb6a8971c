/*
 * A ValuePanel that shows a VariablesTree and follows it as a VariableTreeListener. Tree events
 * drive the page's busy state: engineTransactionsStarting marks the page busy.
 * treeStructureChanged rebuilds the outline unless the panel is frozen, then sets the page to
 * NORMAL or DISABLED depending on whether the controller allows access to program state. setFrozen
 * passes the freeze through to the tree and refreshes the page's actions. dispose unhooks the
 * panel and disconnects the tree before the inherited teardown.
 */
package com.belbelio.debugger.views.variables;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueTree;
import com.belbelio.debugger.model.VariableTreeListener;
import com.belbelio.debugger.model.VariablesTree;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValuePanel;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * VariableTreePanel
 */
public class VariableTreePanel extends ValuePanel implements VariableTreeListener
{
    /**
     * Constructor
     *
     * @param parent
     * @param page
     */
    public VariableTreePanel(Composite parent, DebuggerPage page)
    {
        super(parent, page);

        // The tree is created before the columns are initialized
        mValueTree = new VariablesTree(page.getAnchor(), page.getViewID());
        // The panel registers as a listener before the first updateTree call, so the callbacks
        // from that first refresh already reach it.
        mValueTree.addTreeListener(this);

        initialize(ValueTreeColumns.values(), ValueTreeColumns.GUI_NAME);
        setup(page.getViewID());

        // Refresh tree
        mValueTree.updateTree(false);
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#dispose()
     */
    @Override
    public void dispose()
    {
        // The listener is removed first, so the tree no longer notifies this panel while it is
        // torn down.
        mValueTree.removeTreeListener(this);
        mValueTree.disconnectTree();
        super.dispose();
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#setFrozen(boolean)
     */
    @Override
    public void setFrozen(boolean freeze)
    {
        super.setFrozen(freeze);
        // The tree receives the state the superclass settled on, read back through isFrozen(),
        // rather than the raw argument.
        mValueTree.setFrozen(isFrozen());
        // Only a VariableTreePage has its actions refreshed here; other page types are left alone.
        if (getPage() instanceof VariableTreePage)
            ((VariableTreePage)getPage()).updateActionEnablement();
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getNodeStateTag()
     */
    @Override
    protected String getNodeStateTag()
    {
        return "variables"; //$NON-NLS-1$
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getNameColumnID()
     */
    @Override
    protected int getNameColumnID()
    {
        // The NAME and VALUE ordinals serve as column IDs. This is the same ID VariableNameCell
        // checks before opening an editor.
        return ValueTreeColumns.NAME.ordinal();
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getValueColumnID()
     */
    @Override
    protected int getValueColumnID()
    {
        return ValueTreeColumns.VALUE.ordinal();
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getTopRows()
     */
    @Override
    protected ArrayList<Row> getTopRows()
    {
        ArrayList<Row> rows = new ArrayList<Row>();

        // One top-level row is created for each root node, in the order the tree returns them. No
        // roots gives an empty list.
        for (VTNode root : mValueTree.getRootNodes())
        {
            rows.add(new VTNodeRow(root));
        }

        return rows;
    }

    /*
     * @see com.belbelio.debugger.model.VariableTreeListener#engineTransactionsStarting(com.belbelio.debugger.model.ValueTree)
     */
    @Override
    public void engineTransactionsStarting(ValueTree tree)
    {
        getPage().setBusyState(BusyHelper.BusyState.BUSY);
    }

    /*
     * @see com.belbelio.debugger.model.VariableTreeListener#treeStructureChanged(com.belbelio.debugger.model.ValueTree)
     */
    @Override
    public void treeStructureChanged(ValueTree tree)
    {
        // Tree events can arrive after the panel is disposed, and these are ignored.
        if (!isDisposed())
        {
            // Rebuild the outline unless frozen
            if (!isFrozen())
                repopulateOutline(false);
            // This runs even while the panel is frozen. The busy indicator therefore clears
            // although the outline keeps its old rows.
            finishedBusy();
        }
    }

    private void finishedBusy()
    {
        // Example: if the permissions allow access to program state, the page returns to NORMAL;
        // otherwise it shows as DISABLED.
        BusyHelper.BusyState busy = shouldBeEnabled(getController().getPermissions()) ?
                         BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED;

        getPage().setBusyState(busy);
        redraw();
    }

    /*
     * @see com.belbelio.debugger.model.VariableTreeListener#nodeNameChange(com.belbelio.debugger.model.ValueTree,
     *          com.belbelio.debugger.model.VTNode, java.lang.String)
     */
    @Override
    public void nodeNameChange(ValueTree tree, VTNode node, String newName)
    {
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getPanelTypeName()
     */
    @Override
    public String getPanelTypeName()
    {
        return VariableTreePanel_LS.VARIABLE;
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getSearchDialogTitle()
     */
    @Override
    public String getSearchDialogTitle()
    {
        return VariableTreePanel_LS.SEARCH_TITLE;
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#getSearchDialogMessage()
     */
    @Override
    public String getSearchDialogMessage()
    {
        return VariableTreePanel_LS.SEARCH_MESSAGE;
    }

    /*
     * @see com.belbelio.eclipse.toolkit.widget.outline.EditorListener#editorChanged(com.belbelio.eclipse.toolkit.widget.outline.Outline)
     */
    public void editorChanged(Outline outline)
    {
        // Nothing to do here
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#shouldBeEnabled(com.belbelio.debugger.control.ControllerStatePermissions)
     */
    @Override
    protected boolean shouldBeEnabled(ControllerStatePermissions permissions)
    {
        return permissions.canAccessProgramState();
    }

    /*
     * @see com.belbelio.debugger.views.common.outline.ValuePanel#clearEngineCaches()
     */
    @Override
    public void clearEngineCaches()
    {
        // With no controller on the page's anchor, there is nothing to clear and the call does
        // nothing.
        ConnectionController cc = getPage().getAnchor().getController();
        if (cc != null)
            cc.handleClearEngineCaches(false);
    }
}
