package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debugger.launcher2.taxonomy.selector.TargetSelectorMessages;

/**
 * "Nothing selected" node which represent "no target" target
 */
public class NothingSelectedNode extends TreeNode
{
    /**
     * Selecting this node reports a null taxonomy ID to the selector's listeners.
     */
    public NothingSelectedNode(Object parent)
    {
        super(parent, TargetSelectorMessages.M_NO_TARGET, "/none");
    }
}
