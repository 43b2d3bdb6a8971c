package com.belbelio.debugger.model;

/**
 * Represents a node in the tree which currenty contains no information but is expected to expand.
 */
public class PendingNode extends BaseNode
{
    /**
     * Label and tooltip come from PendingNode_LS and are fixed at class load.
     */
    public PendingNode(ValueTree model)
    {
        super(model, VTNode.NodeType.PENDING, PendingNode_LS.PLACEHOLDER_NAME, PendingNode_LS.PLACEHOLDER_TOOLTIP, false, null);
    }
}
