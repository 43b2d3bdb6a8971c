package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Provides a base implementation of the {@link VTNode} interface, for common functionalities.<br>
 * 
 * The node maintains a back and a front set of nodes:<br>
 * The front nodes are visible to the user in the Variables view.<br>
 * The back nodes are not visible to the user and are used when updating nodes. When the back nodes
 * have been filled (this is node specific), the {@link #propagateToFront} is being called. This
 * method moves the back nodes to the front where they can be used and finally presented to the 
 * user.
 */
public abstract class BaseNode implements VTNode
{
    /** When more than GROUP_LIMIT values, they're put in ranges for display. */
    private static final int GROUP_LIMIT = 100;
    
    /** The value tree view. */
    protected ValueTree mValueTree;
    
    /** The node type, see {@link NodeType}. */
    private NodeType mNodeType;
    
    /** The node name. */
    protected String mName;
    
    /** Text to display in the tool tip if the node's name is too long. */
    protected String mToolTipText;
    
    /** 
     * The nodes visible to the user.<br>
     * When a node is expanded, this node at first contains {@link PendingNode} objects until the 
     * actual children have been retrieved from the engine. 
     */
    protected ArrayList<BaseNode> mFrontChildren = new ArrayList<BaseNode>();
    
    /**
     * A set of children which match the current value of their parent.
     * When the update is complete (as per each node type) they become
     * the mFrontChildren.
     */
    protected ArrayList<BaseNode> mBackChildren = null;
    
    /** Is the node expanded ? This is to be used by commands to only update expanded nodes. */
    private boolean mExpanded;

    /** Is the node waiting to be expanded. */
    private boolean mWaiting;

    /** The is expandable flag, indicates if the node can be expanded e.g. pointers, arrays, structs, unions. */
    protected boolean mExpandable;
    
    /** Is default expanded or collapsed? */
    private final boolean mDefaultExpanded;    
    
    /** The node key, used instead of the node's name when building the property key. */
    private String mNodeKey;

    /** The key to access the 'expanded' node property. */
    private static final String EXPANDED = "expanded"; //$NON-NLS-1$
    

    /**
     * Constructor for the node.
     * 
     * @param variableTree the value tree
     * @param type the node type
     * @param name the node name
     * @param toolTipText the tool tip text
     * @param expanded is the default state of the node expanded, or collapsed.
     * @param nodeKey the node key, can be <code>null</code> to use the node name
     */
    public BaseNode(ValueTree variableTree, NodeType type, String name, String toolTipText, boolean expanded, String nodeKey)
    {
        mValueTree = variableTree;
        mNodeType = type;
        mName = name;
        mToolTipText = toolTipText;
        mDefaultExpanded = expanded;
        mNodeKey = nodeKey;
        // The expanded state is read back from the property cache, so a node rebuilt with the same
        // type and key keeps the user's expand state.
        mExpanded = getPropertyBoolean(EXPANDED, mDefaultExpanded);
    }

    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getNodeTransferObject()
     */
    @Override
    public NodeTransferObject getNodeTransferObject()
    {
        return new NodeTransferObject(mName, mNodeType);
    }

    
    /**
     *  Used to keep track of the node properties such as the expand/collapse state.
     * @return the nodeKey, the nodeType: followed by the node key or the node name
     */
    public final String getNodeKey()
    {
        // The key is the type name, a colon, then the node key or the name. Two nodes of the same
        // type and name with no node key share all stored properties.
        String nodeKey;
        String type = mNodeType.name();
        
        if (mNodeKey != null)
        {
            nodeKey = type + ":" + mNodeKey; //$NON-NLS-1$
        }
        else
        {
            // no explicit node key: fall back to the node name
            nodeKey = type + ":" + mName;       //$NON-NLS-1$
        }
        
        return nodeKey;
    }
   
    
    /**
     * Gets the {@link NodeProperties} property of the node.
     * 
     * @param propertyName the property name
     * @return the property value, or <code>null</code> if the property does not exist.
     */
    protected String getProperty(String propertyName)
    {
        String nodeKey = getNodeKey();
        return mValueTree.getNodePropertyCache().getProperty(nodeKey, propertyName);
    }


    /**
     * Gets the {@link NodeProperties} property of the node.
     * 
     * @param propertyName the property name
     * @param defaultValue the default value to return in the case the property does not exist.
     * @return the property value, or the defaultValue if the property does not exist.
     */
    protected String getProperty(String propertyName, String defaultValue)
    {
        String value = getProperty(propertyName);

        if (value == null)
        {
            return defaultValue;
        }
        else
        {
            return value;
        }
    }


    /**
     * Gets the {@link NodeProperties} property of the node with long conversion.
     * 
     * @param propertyName the property name
     * @param defaultValue the default value to return in the case the property does not exist.
     * @return the property long value, or the defaultValue if the property does not exist.
     */
    protected long getPropertyLong(String propertyName, long defaultValue)
    {
        String value = getProperty(propertyName);

        if (value == null)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                // Text that does not parse returns the default instead of throwing.
                return Long.parseLong(value);
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
    }


    /**
     * Gets the {@link NodeProperties} property of the node with boolean conversion.
     * 
     * @param propertyName the property name
     * @param defaultValue the default value to return in the case the property does not exist.
     * @return the property boolean value, or the defaultValue if the property does not exist.
     */
    protected boolean getPropertyBoolean(String propertyName, boolean defaultValue)
    {
        String value = getProperty(propertyName);

        if (value == null)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                // parseBoolean does not throw: "true" in any letter case gives true, and any other
                // text gives false.
                return Boolean.parseBoolean(value);
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
    }


    /**
     * Sets the {@link NodeProperties} property with boolean conversion.
     * 
     * @param propertyName the property name
     * @param value the property boolean value to set.
     * @param defaultValue the default value. This parameter allows us to remove the property value from the cache when the value is the default.
     */
    protected void setProperty(String propertyName, boolean value, boolean defaultValue)
    {
        final String nodeKey = getNodeKey();
        // Storing null when the value equals the default removes the entry, so only states that
        // differ from the default are kept.
        final String boolValue =  (value == defaultValue ? null : Boolean.toString(value));
        mValueTree.getNodePropertyCache().setProperty(nodeKey, propertyName, boolValue);
        // Every setter saves the node state at once, so each property change costs one save.
        mValueTree.saveNodeState();
    }


    /**
     * Sets the {@link NodeProperties} property with string conversion.
     * 
     * @param propertyName the property name
     * @param value the property value to set.
     * @param defaultValue the default value. This parameter allows us to remove the property value from the cache when the value is the default.
     */
    protected void setProperty(String propertyName, String value, String defaultValue)
    {
        final String nodeKey = getNodeKey();
        // The value must not be null, because equals is called on it.
        final String stringValue = (value.equals(defaultValue) ? null : value);
        mValueTree.getNodePropertyCache().setProperty(nodeKey, propertyName, stringValue);
        mValueTree.saveNodeState();
    }


    /**
     * Sets the {@link NodeProperties} property with string conversion.
     * 
     * @param propertyName the property name
     * @param value the property value to set.
     */
    protected void setProperty(String propertyName, String value)
    {
        final String nodeKey = getNodeKey();
        mValueTree.getNodePropertyCache().setProperty(nodeKey, propertyName, value);
        mValueTree.saveNodeState();
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getChildren()
     */
    @Override
    public VTNode[] getChildren()
    {
        // The array is a copy, so changing it does not change the children list.
        return mFrontChildren.toArray(new VTNode[mFrontChildren.size()]);
    }
    
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getToolTipText()
     */
    @Override
    public String getToolTipText()
    {
        // A tooltip is returned only when it adds something beyond the name shown.
        if (mToolTipText != null && !mToolTipText.equals(mName))
        {
            return mToolTipText;
        }
        else
        {
            return null;
        }
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getName()
     */
    @Override
    public String getName()
    {
        return mName;
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getValue()
     */
    @Override
    public BaseValue getValue()
    {
        return null;
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getNodeType()
     */
    @Override
    public NodeType getNodeType()
    {
        return mNodeType;
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isExpanded()
     */
    @Override
    public boolean isExpanded()
    {
        return mExpanded;
    }
        
    
    /**
     * Sets whether or not the node has found a required child,
     * implies this node is expanded.
     * @param found
     */
    protected final void setFoundChild(boolean found)
    {
        // This can only ever expand the node. It does not save the property, so the stored expand
        // state is unchanged.
        if (found && !mExpanded)
        {
            setExpanded(true);
        }
    }
    
    /**
     * Sets whether or not the node is expanded, without saving the property.
     * @param expanded
     */
    protected final void setExpanded(boolean expanded)
    {
        mExpanded = expanded;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isWaiting()
     */
    @Override
    public boolean isWaiting()
    {
        return mWaiting;
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#expandNode(boolean)
     */
    @Override
    public final void expandNode(boolean expand)
    {
        if (expand != mExpanded) // avoid needless update and notifications
        {
            mExpanded = expand;            
            // The state is saved before the children change, and stored only when it differs from
            // the default.
            setProperty(EXPANDED, expand, mDefaultExpanded);
            
            if (expand)
            {
                // expand adds placeholder children first, and updateTree then fetches the real
                // values.
                expand();
                mValueTree.updateTree(false);
            }
            else
            {
                colapse();
                mValueTree.nodesCollapsed();
            }        
        }
    }
    
    
    /**
     * Called when a node is colapsed.<br>
     * Subclass should override this method to delete the children when the node is colapsed.
     */
    protected void colapse()
    {
        // do nothing by default
    }

    
    /**
     * Called when a node is expanded.<br>
     * You should override this method to create the children of the node.
     * <br>
     * For example, for a node of type <b>ValueNode</b> representing <b>struct s</b> with 
     * <b>members a and b</b>. The {@link #expand()} method should create two children of type {@link ValueNode} 
     * representing <b>a</b> and b respectively.
     */
    protected void expand()
    {
        // do nothing by default
    }

  
    /**
     * Gets the UX context in which this node is being used.
     * 
     * @return the UX context
     */
    public UXContext getContext()
    {
        return mValueTree.getContext();
    }

    
    /**
     * Updates the structure of the expanded children.
     * 
     * @param dbg the debug service
     */
    public void updateStructure(IDebugService dbg)
    {
        if (isExpanded() == true)
        {
            for (BaseNode node : mFrontChildren)
            {
                node.updateStructure(dbg);
            }
        }
    }
        
    /**
     * To be used for nodes that get their children by index because it 
     * preserves node state if the type stays the same.  New node are
     * created at an index that has a different type or is new.
     * 
     * @param dbg
     * @param newValues
     */
    protected void updateEngineValuesByIndex(IDebugService dbg, List<BaseValue> newValues)    
    {
        mBackChildren = updateValueNodesByIndex(dbg, newValues, mFrontChildren, mValueTree);
    }

    /**
     * To be used by nodes whose children can be referenced by index.
     * Existing value nodes at the same index are re-used, which preserves
     * their state; register group nodes in the old array are skipped.
     * @param dbg 
     * 
     * @param newValues - the new values of the expression.
     * @param in - the old array of child nodes
     * @param vt 
     * @return - new array of child nodes
     */
    protected static ArrayList<BaseNode> updateValueNodesByIndex(IDebugService dbg, 
        List<BaseValue> newValues, ArrayList<BaseNode> in, ValueTree vt)    
    {
        ArrayList<BaseNode> out = new ArrayList<BaseNode>();
        int index = -1;
        
        for (BaseValue value : newValues)    
        {
            ++index;
            
            // A null value keeps its position as an unavailable node, so the later indexes stay
            // aligned.
            if (value == null)
            {
                out.add(new UnavailableNode(vt));
                continue;
            }
            
            BaseNode node = null;
                
            // The old node at the same index is reused when it is a value node, which keeps its
            // expand and format state.
            if (index < in.size())
            {
                node = in.get(index);
                
                //
                // skip over register group nodes in the old array
                //
                while (node instanceof RegisterGroupNode && index < in.size() - 1)
                {
                    ++index;
                    node = in.get(index);                    
                }
            }
                
            // Any other old node, such as a pending, unavailable or trailing group node, is
            // replaced by a new node with no formatter.
            if (node instanceof ValueNode)
            {
                ValueNode vn = (ValueNode) node;
                vn.setBackValue(value);
                vn.updateStructure(dbg);
                out.add(node);
            }
            else
            {
                node = ValueNode.create(vt, value, null);
                node.updateStructure(dbg);
                out.add(node);
            }
        }
        
        return out;
    }


    /**
     * Updates the values in the children nodes.<br>
     * This method goes through the list of values provided and matches it against the current
     * list of children, existing children are re-used, values are not.
     * 
     * <p>
     * <b>Example</b>:
     * 
     * Front children for struct <b>a</b>:
     * <ul>
     * <li>node <b>index_0</b>, value=<b>1</b></li>
     * <li>node <b>index_1</b>, value=<b>2</b></li>
     * </ul>
     * 
     * Back children:
     * <ul>
     * <li>node <b>index_0</b>, value=<b>5</b></li>
     * <li>node <b>index_1</b>, value=<b>10</b></li>
     * </ul>
     * 
     * @param dbg the debug service
     * @param newValues the new list of values to be applied to the new children
     * @param formatter the formatter for newly created nodes
     * @param flush if <code>true</code>, existing children are not re-used
     */
    protected void updateEngineValues(IDebugService dbg, List<BaseValue> newValues, 
        DataFormatter formatter, boolean flush)    
    {
        // Convert current list of children to a map, by value key.
        // This will allow us to re-use children nodes that are being assigned the same value.
        HashMap<String, ValueNode> childMap = new HashMap<String, ValueNode>();
        
        //
        // Flush forces creation of new nodes with the given formatter.
        //
        if (flush == false)
        {
            // Old nodes are indexed by value key; if two have the same key, only the last one can
            // be reused.
            for (BaseNode node : mFrontChildren)
            {
                if (node instanceof ValueNode)
                {
                    ValueNode valueNode = (ValueNode)node;
                    BaseValue value = node.getValue();
                    String key = value.getKey();
                    childMap.put(key, valueNode);
                }
            }
        }
        
        //
        // reset the list of back children
        // iterate over new values and create value & unavailable nodes
        //
        mBackChildren = new ArrayList<BaseNode>();

        for (BaseValue cnp : newValues)
        {
            if (cnp == null)
            {
                mBackChildren.add(new UnavailableNode(mValueTree));
            }
            else
            {
                // remove lets each old node be reused at most once, so a repeated key in the new
                // values gets a fresh node the second time.
                ValueNode node = childMap.remove(cnp.getKey());
                
                if (node != null)
                {
                    node.setBackValue(cnp);
                }
                else
                {
                    node = ValueNode.create(mValueTree, cnp, formatter);
                }
        
                // Reused and new nodes both get a structure update before being added.
                node.updateStructure(dbg);
                mBackChildren.add(node);
            }
        }
    }
    

    /**
     * Updates the raw data of the expanded children.
     * 
     * @param dbg the debug service
     * @throws DebugException if the data cannot be updated
     */
    public void updateRawData(IDebugService dbg) throws DebugException
    {
        if (isExpanded() == true)
        {
            for (BaseNode node : mFrontChildren)
            {
                node.updateRawData(dbg);
            }
        }
    }


    /**
     * Moves the back children to the front, then does the same for all front children.
     */
    public void propagateToFront()
    {
        if (mBackChildren != null)
        {
            // The front is replaced only when back children were built; if they are null, the
            // current front children stay and are still propagated.
            mFrontChildren.clear();
            mFrontChildren.addAll(mBackChildren);
            mBackChildren = null;
        }

        for (BaseNode node : mFrontChildren)
        {
            node.propagateToFront();
        }
    }   


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#changeElementCount(long)
     */
    @Override
    public void changeElementCount(long elementCount)
    {
        // do nothing by default
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getElementCount()
     */
    @Override
    public long getElementCount()
    {
        return 0;
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#hasElementCount()
     */
    @Override
    public boolean hasElementCount()
    {
        return false;
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isElementCountModifiable()
     */
    @Override
    public boolean isElementCountModifiable()
    {        
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isExpandable()
     */
    @Override
    public final boolean isExpandable()
    {
        return mExpandable;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getAlternateValueString()
     */
    @Override
    public String getAlternateValueString()
    {
        return null;
    }

    
    /**
     * Adds <i>pending</i> nodes to the node (as front children).<br>
     * Will create <i>count</i> <i>pending</i> nodes if count is at most GROUP_LIMIT, otherwise
     * one <i>pending</i> node per range of GROUP_LIMIT elements.
     * 
     * @param count the number of children to add/
     */
    protected void addGroupedPendingNodesToFront(int count)
    {
        // This is the ceiling of count / 100: 100 gives 1 group, 101 gives 2 and 250 gives 3. A
        // count of 0 also gives 1, because -1 / 100 truncates to 0, and then no nodes are added.
        int groupCount = ((count - 1) / GROUP_LIMIT) + 1;

        if (groupCount <= 1)
        {
            // add list of pending nodes.
            addPendingNodesToFront(count);
        }
        else
        {
            addPendingNodesToFront(groupCount);
        }
    }


    /**
     * Adds <i>pending</i> nodes to the node (as front children).
     * 
     * @param count the number of children to add.
     */
    protected void addPendingNodesToFront(int count)
    {
        // If the size already matches, the existing front children are kept instead of being
        // replaced by placeholders.
        if (mFrontChildren.size() != count)
        {
            // add list of pending nodes.
            mFrontChildren.clear();
            
            for (int i = 0; i < count; i++)
            {
                mFrontChildren.add(new PendingNode(mValueTree));
            }
        }
    }


    /**
     * Adds <i>unavailable</i> nodes to the back children of the node.
     * 
     * @param count the number of children to add.
     */
    protected void addUnavailableNodes(int count)
    {
        // Back children must already exist; they are cleared so that the result holds only
        // unavailable nodes.
        mBackChildren.clear();
        
        for (int i = 0; i < count; i++)
        {
            mBackChildren.add(new UnavailableNode(mValueTree));
        }
    }


    /**
     * Goes through the front children of this node to create a flat list of value nodes.
     * The list only contains value nodes and ignores other node types.
     * 
     * @return the flat list
     */
    private ArrayList<BaseNode> getUngroupedFrontChildren()
    {
        ArrayList<BaseNode> flatNodes = new ArrayList<BaseNode>();
                
        for (BaseNode node : mFrontChildren)
        {
            // go into sorted value group.
            if (node instanceof SortedValueGroupNode)
            {
                // Only one level of sorted groups is flattened; other node types are dropped.
                flatNodes.addAll(node.mFrontChildren);
            }
            else if (node instanceof ValueNode)
            {
                flatNodes.add(node);
            }
        }
        
        return flatNodes;
    }

    
    /**
     * Creates a list of <b>SortedValueGroupNode</b> with up to {@link #GROUP_LIMIT} children.
     * 
     * @param dbg
     * @param values list of values to be added to the group.
     */
    protected void updatedSortedValueGroupings(IDebugService dbg, List<ValueRecord> values)
    {
        // create a sorted copy of the list
        ArrayList<ValueRecord> sortedValues = sortValues(values);
        
        final int valueCount = sortedValues.size();
        // With more than 100 values they go into groups of 100: 250 values give 3 groups.
        int groupCount = ((valueCount - 1) / GROUP_LIMIT) + 1;
        
        if (groupCount > 1)
        {
            // add sorted value group nodes.
            HashMap<ValueRecord, SortedValueGroupNode> childMap = new HashMap<ValueRecord, SortedValueGroupNode>();
        
            for (BaseNode node : mFrontChildren)
            {
                if (node instanceof SortedValueGroupNode)
                {
                    SortedValueGroupNode groupNode = (SortedValueGroupNode) node;
                    ValueRecord firstValue = groupNode.getFirstValue();
                    childMap.put(firstValue, groupNode);
                }
            }
        
            mBackChildren = new ArrayList<BaseNode>();
            
            // 250 values give the sublists [0,100), [100,200) and [200,250); only the last group
            // is short.
            for (int i = 0; i < valueCount; i += GROUP_LIMIT)
            {
                int count = (valueCount - i);
                
                if (count > GROUP_LIMIT)
                {
                    count = GROUP_LIMIT;
                }
    
                List<ValueRecord> subList = sortedValues.subList(i, i + count);
                
                ValueRecord key = subList.get(0);
                
                // An old group is reused only when its first record matches and it holds the same
                // number of values; otherwise a new group replaces it.
                SortedValueGroupNode node = childMap.remove(key);
                
                if (node == null || node.getCount() != count)
                {
                    node = new SortedValueGroupNode(mValueTree, subList);
                }
                
                node.updateStructure(dbg);
                mBackChildren.add(node);
            }
        }
        else
        {
            // add list of value nodes
            ArrayList<IValue> engineValues = ValueRecord.getValues(sortedValues);
            ArrayList<BaseValue> baseValues = BaseValue.makeList(dbg, engineValues, mValueTree.getContext());
            
            // Up to 100 values are shown as plain value nodes with no formatter, and old nodes can
            // be reused.
            updateEngineValues(dbg, baseValues, null, false);
        }
    }


    /**
     * Sort a list of values based on their name.<br>
     * The indexes are kept to distinct values with identical names.
     * 
     * @param values the list of values to sort
     * @return the sorted list of values.
     */
    private ArrayList<ValueRecord> sortValues(List<ValueRecord> values)
    {
        // sort value list: we sort to make the display of lists of groups easier.
        TreeMap<String, ValueRecord> treeMap = new TreeMap<String, ValueRecord>();
        int i = 0;
        
        for (ValueRecord value : values)
        {
            // The index suffix makes every key unique, so a TreeMap keeps values with the same
            // name. For equal names, the zero-padded index keeps the input order ("x 0002" before
            // "x 0010") up to 10000 values.
            String niceName = value.getShortName() + String.format(" %04d", i++); //$NON-NLS-1$
            
            // names starting with an underscore are sorted last
            if (niceName.startsWith("_")) //$NON-NLS-1$
            {
                // will appear after Z
                niceName = "|" + niceName; //$NON-NLS-1$
            }
            
            // The order is case-sensitive String order, so upper-case names come before lower-case
            // names.
            treeMap.put(niceName, value);
        }           

        // and back to array list.
        ArrayList<ValueRecord> sortedValues = new ArrayList<ValueRecord>(treeMap.values());
        
        return sortedValues;
    }
 
    
    /**
     * Updates the value nodes as element group children.<br>
     * {@link ElementGroupNode} are used to create ranges of elements e.g. arrays with a count
     * value greater than a set limit. 
     * 
     * @param dbg the debug service.
     * @param grouping the grouping factor.
     * @param start the index at which to start the elements. 
     * @param count the number of element to create.
     * @param arrayValue the base value of the array.
     * @param formatter the front data formatter to use.
     * @param flush if <code>true</code>, existing leaf element nodes are not re-used
     */
    protected void updateElementGroupings(IDebugService dbg, int grouping, int start, int count,
        BaseValue arrayValue, DataFormatter formatter, boolean flush)
    {
        // create list of element value nodes or element groups.
        if (grouping != 1)
        {
            // existing element group nodes are matched by their start index
            HashMap<Integer, BaseNode> childMap = new HashMap<Integer, BaseNode>();
            
            for (BaseNode node : mFrontChildren)
            {
                if (node instanceof ElementGroupNode)
                {
                    childMap.put(((ElementGroupNode) node).getStart(), node);
                }
            }
            
            mBackChildren = new ArrayList<BaseNode>();
            
            // With start 0, count 250 and grouping 100, groups begin at 0, 100 and 200 and hold
            // 100, 100 and 50 elements.
            for (long i = start; i < start + count; i += grouping)
            {
                // clip to array region
                long subCount = (start + count) - i;               
                if (subCount > grouping)
                {
                    subCount = grouping;
                }
                
                // Old group nodes are matched by start index and reused only if their grouping is
                // unchanged; the element count of a reused group is updated.
                BaseNode  node = childMap.remove(Integer.valueOf((int) i));
                ElementGroupNode egn = (ElementGroupNode)node;
                if (egn != null && egn.getGrouping() == grouping)
                {
                    egn.setBackCount((int)subCount);
                    egn.updateStructure(dbg);
                    mBackChildren.add(node);
                }
                else
                {
                    // no matching group node: create a new one for this range
                    mBackChildren.add(new ElementGroupNode(mValueTree, arrayValue, 
                        grouping, (int) i, (int) subCount, formatter));
                }
            }
        }
        else
        {
            // leaf array elements
            List<BaseValue> elementValues = BaseValue.createList(
                dbg, arrayValue, start, count, mValueTree.getContext());
            
            // Leaf elements are matched by value key; flush forces new nodes so that the given
            // formatter applies.
            updateEngineValues(dbg, elementValues, formatter, flush);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#setExpression(java.lang.String)
     */
    @Override
    public void setExpression(String expression)
    {
        // do nothing by default
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getFormatter()
     */
    @Override
    public DataFormatter getFormatter()
    {
        return null;
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#setFormatter(com.belbelio.debugger.text.DataFormatter)
     */
    @Override
    public void setFormatter(DataFormatter formatter)
    {
        // do nothing by default
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isExpression()
     */
    @Override
    public boolean isExpression()
    {
        return false;
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isErrorMessage()
     */
    @Override
    public boolean isErrorMessage()
    {
        return false;
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#changeName(java.lang.String)
     */
    @Override
    public void changeName(String expression)
    {
        mValueTree.nodeNameChange(this, expression);        
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#isArray()
     */
    @Override
    public boolean isArray()
    {
        return false;
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#setElementFormatter(com.belbelio.debugger.text.DataFormatter)
     */
    @Override
    public void setElementFormatter(DataFormatter formatter)
    {
        // do nothing by default
    }


    /**
     * Gets the default expand state for the node.
     */
    public boolean isDefaultExpanded()
    {
        return mDefaultExpanded;
    }
    
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#gatherSearchItems(com.belbelio.debugger.model.SearchItemList)
     */
    @Override
    public void gatherSearchItems(SearchItemList items)
    {
        // do nothing for this node
     }


    /**
     * Gets the full value string.<br>
     * This is <code>null</code> if the value string is complete, or the full value string
     * if it is truncated.
     * 
     * @return the full value string
     */
    @Override
    public String getValueToolTip()
    {
        return null;
    }


    /**
     * Indicates whether the node should be updated for the given permissions.
     * 
     * @param permissions the controller state permissions
     * @return <code>true</code> by default
     */
    public boolean shouldUpdate(ControllerStatePermissions permissions)
    {
        // always update unless overridden
        return true;
    }

}
