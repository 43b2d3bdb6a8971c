/*
 * Fixed placeholder tree node of the unavailable kind, with its name and tooltip taken from
 * localized messages.
 */
package com.belbelio.debugger.model;

//----------------UnavailableNode--------------------------------
public class UnavailableNode extends BaseNode
{
    public UnavailableNode(ValueTree variableTree)
    {
        super(variableTree, VTNode.NodeType.UNAVAILABLE, UnavailableNode_LS.UNAVAILABLE_NAME, UnavailableNode_LS.UNAVAILABLE_TOOLTIP, false,null);
    }
    
}
