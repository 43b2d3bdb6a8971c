/*
 * Shows the debug target's capability tree as an outline, with one row per user-visible capability
 * node and the columns defined by TargetColumns. The panel registers with the controller's
 * TargetCapabilityModel on construction and unregisters on dispose. Each tree update notification
 * calls updateData, and fetchData builds rows from the model's current tree. Refresh only marks
 * the model dirty and is allowed while the controller is connected. Copying wraps the selected
 * rows in TargetTransfer objects that hold each node's name and value.
 */
package com.belbelio.debugger.views.target;

import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.ICapabilityTreeUpdateListener;
import com.belbelio.debugger.control.TargetCapabilityModel;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel representing the capabilities of the debug target.
 */
public class TargetPanel extends NodePanel implements IRefresher, ICapabilityTreeUpdateListener
{

    public TargetPanel(Composite parent, DebuggerPage page)
    {
        super(parent, page);

        initialize(TargetColumns.values(), TargetColumns.KEY);
        setup(page.getViewID());

        // The listener is registered before the first updateData, so a tree update arriving after
        // construction triggers another reload.
        page.getAnchor().getController().getTargetCapabilityModel().addCapabilityTreeUpdateListener(this);
               
        updateData();
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Removes the listener registered in the constructor so the model stops calling updateData
        // on a disposed panel.
        getPage().getAnchor().getController().getTargetCapabilityModel().removeCapabilityTreeUpdateListener(this);
    }

    /**
     * @return the name of the state tag used to persist the expanded nodes in
     *         the panel.
     */
    @Override
    protected String getNodeStateTag()
    {
        return TargetPanel_LS.NODE_STATE_TAG;
    }

    /**
     * @return the ID for the name column
     */
    @Override
    protected int getNameColumnID()
    {
        // The ID is the constant's ordinal: NAME is 0 and VALUE is 1 in the current declaration
        // order, so reordering TargetColumns changes these IDs.
        return TargetColumns.NAME.ordinal();
    }

    /**
     * @return the ID for the value column
     */
    @Override
    protected int getValueColumnID()
    {
        return TargetColumns.VALUE.ordinal();
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.IRefresher#doARefresh()
     */
    @Override
    public void doARefresh()
    {
        // Does not rebuild any rows itself; it only marks the capability model dirty.
        getPage().getAnchor().getController().getTargetCapabilityModel().markDirty();
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.IRefresher#canRefresh()
     */
    @Override
    public boolean canRefresh()
    {
        // Refresh is allowed only while connected, as decided by shouldBeEnabled.
        return shouldBeEnabled(getPage().getAnchor().getController().getPermissions());
    }

    @Override
    protected Row[] fetchData()
    {
        ConnectionController controller = getPage().getAnchor().getController();
        // A missing controller, model or tree returns null instead of rows.
        if (controller != null)
        {
            ICapabilitiesTree tree = null;
            TargetCapabilityModel targetCapModel = controller.getTargetCapabilityModel();
            if (targetCapModel != null)
            {
                tree = targetCapModel.getCapabilityTree();
                
                if (tree != null)
                {
                    ArrayList<Row> rows = new ArrayList<>();                    
                    
                    ICapabilityNode<?> root = tree.getRoot();                    
                    // The root itself gets no row; only its user-visible children become top-level
                    // rows, each built with its whole visible subtree. A root with no visible
                    // children yields an empty array.
                    for (ICapabilityNode<?> child : root.getChildren())
                    {
                        if (child.isUserVisible())
                        {
                            TargetRow row = new TargetRow(child);
                            rows.add(row);
                        }
                    }
                    
                    return rows.toArray(new Row[rows.size()]);
                }
            }
        }
        return null;
    }
    
    public void editorChanged(Outline oldOutline)
    {
        
    }

    /**
     * @return the name of the panel type
     */
    @Override
    public String getPanelTypeName()
    {
        return TargetPanel_LS.PANEL_TYPE_NAME;
    }
    
    /**
     * Row containing capability node data
     */
    public static class TargetRow extends NodeRow
    {
        /**
         * Capability node shown by this row; TargetTransfer reads this field directly.
         */
        ICapabilityNode<?> mNode;

        /**
         * Constructor
         * 
         * @param node capability node for which to display data 
         */
        public TargetRow(ICapabilityNode<?> node)
        {
            super();
            mNode = node;            
            // Expandability follows isLeaf, so a non-leaf node whose children are all hidden is
            // still marked as able to have children.
            setCanHaveChildren(!mNode.isLeaf());
            
            if (!mNode.isLeaf())
            {
                for (ICapabilityNode<?> child : mNode.getChildren())
                {
                    // A hidden child is skipped together with its entire subtree, because the
                    // recursion only descends into visible nodes.
                    if (child.isUserVisible())
                        addChild(new TargetRow(child));
                }
            }
        }

        /**
         * @return the node represented by this row
         */
        @Override
        public Object getNode()
        {
            return mNode;
        }

        /**
         * The numeric accessors return zero for every column; capability values are shown only as
         * text.
         */
        public double getDataAsDouble(Column column)
        {
            return 0.0;
        }

        @Override
        public long getDataAsLong(Column column)
        {            
            return 0;
        }

        @Override
        public String getDataAsText(Column column)
        {
            
            // Matches the column's user reference against each TargetColumns constant by identity;
            // any other column gives null.
            if (TargetColumns.NAME == column.getUserRef())
                return mNode.getName();
            
            if (TargetColumns.VALUE == column.getUserRef())
            {
                Object value = mNode.getValue();                
                // A null value stays null rather than becoming the text null.
                return value == null ? null : value.toString();
            }
            
            if (TargetColumns.DESCRIPTION == column.getUserRef())
                return mNode.getDescription();
            
            if (TargetColumns.KEY == column.getUserRef())
                return mNode.getKey().getId();
            
            return null;
        }

        /**
         * Edits are ignored, which matches the non-editable background used below.
         */
        @Override
        public void setData(Column column, Object data)
        {            
        }


        /**
         * @return a colour for the cell
         */
        @Override
        public Color getBackgroundColor(Device device, boolean hasFocus, boolean isActive)
        {
            // Focused rows keep the base background; otherwise the non-editable background marks
            // the cells as not editable.
            if (hasFocus)
            {
                return super.getBackgroundColor(device, hasFocus, isActive);
            }

            return Colors.getNonEditableCellBackground();
        }
        
        @Override
        public String getToolTipText(Column tipColumn)
        {
            // Every column shows the node description as its tooltip.
            return mNode.getDescription();
        }
    }
    
    @Override
    public void capabilityTreeUpdated(ConnectionController controller, ICapabilitiesTree tree)
    {
        updateData();   
    }

    @Override
    protected boolean shouldBeEnabled(ControllerStatePermissions permissions)
    {
        // Enabled whenever the controller is connected, regardless of other permissions.
        return permissions.isConnected();
    }

    @Override
    public void clearEngineCaches()
    {
               
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.outline.OutlineView#getSelectionForClipboard()
     */
    @Override
    protected IStructuredSelection getSelectionForClipboard()
    {
        List<TargetTransfer> selections = new ArrayList<TargetTransfer>();

        List<Row> list = getOutline().getModel().getSelectionAsList();

        for (Row row : list)
        {
            // Only TargetRow entries are copied; each becomes a TargetTransfer holding the node's
            // name and value as read when copying.
            if (row instanceof TargetRow)
                selections.add(new TargetTransfer((TargetRow)row));
        }

        return new StructuredSelection(selections);
    }
}
