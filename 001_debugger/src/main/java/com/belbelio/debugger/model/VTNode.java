package com.belbelio.debugger.model;

import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

/**
 * ValueTree Node  
 */
public interface VTNode
{
    
    public String getValueToolTip();
    /**
     * Returns the name of this node
     */
    public String getName();
    /**
     * Returns the transfer object for this node
     */
    public NodeTransferObject getNodeTransferObject();
    /**
     * Returns the tooltip for this node
     */
    public String getToolTipText();
    /**
     * Returns the type of this node
     */
    public NodeType getNodeType();
    /**
     * Returns true if this node is expandable
     */
    public boolean isExpandable();
    /**
     * Returns true if this node is expaned
     */
    public boolean isExpanded();
    /**
     * The node should expand/collapse
     */
    public void expandNode(boolean doExpand);
    /**
     * Returns the value of this node
     */
    public BaseValue getValue();
    /**
     * Set the expression string of the node
     */
    public void setExpression(String expression);
    /**
     * Returns the alternate string that should be displayed as the
     * value (e.g. the group count)
     */
    public String getAlternateValueString();
    /**
     * Returns the children of this node
     */
    public VTNode[] getChildren();
    /**
     * Returns true if this node is currently being updated
     */
    public boolean isWaiting();    
    /**
     * Returns true if this node has an element count
     * (for arrays, pointers, etc.)
     */
    public boolean hasElementCount();
    /**
     * Returns true if the element count of this node 
     * can be changed
     */
    public boolean isElementCountModifiable();
    /**
     * Returns the number of elements that should be
     * displayed (for arrays, pointers, etc.)
     */
    public long getElementCount();
    /**
     * Change the element count of the node
     * to the given number of elements 
     */
    public void changeElementCount(long newElementCount);
    /**
     * Returns the formatter of the model node (may be null)
     */
    public DataFormatter getFormatter();
    
    /**
     * Allows the formatter to be set of this node 
     */
    public void setFormatter(DataFormatter formatter);

    /**
     * Returns true if this node is an expression
     */
    public boolean isExpression();
    
    /**
     * Returns true if this node represents an error
     */
    public boolean isErrorMessage();
    
    /**
     * allows the name to be modified
     */
    public void changeName(String name);
    /**
     * Determines if the node is an array
     */
    public boolean isArray();
    /**
     * Sets the formatter for this element... doesn't affect the value's formatter
     */
    public void setElementFormatter(DataFormatter formatter);
    /**
	 * Gathers search items
	 */
	public void gatherSearchItems(SearchItemList searchList);


    /**
     * Kinds of node in a value tree. SortedValueGroupNode reports SORTED_GROUP, and
     * UnavailableNode reports UNAVAILABLE.
     */
    public static enum NodeType
    {
        VARIABLES_ROOT,
        LOCALS,
        CURRENT_FILE_STATICS,
        GLOBALS,
        FILE_STATICS,
        COMPILATION_UNIT,
        VALUE,
        ELEMENT_GROUP,
        SORTED_GROUP,
        PENDING,
        EXPRESSION_GROUP,
        EXPRESSION_ERROR,
        NEW_EXPRESSION,
        UNAVAILABLE,
        REGISTER_ROOT,
        REGISTER_GROUP
        
        
    }
}
