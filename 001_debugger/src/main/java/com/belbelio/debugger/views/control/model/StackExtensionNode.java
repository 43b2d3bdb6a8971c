/*
 * Leaf node that, when selected, increments its thread's stack limit multiplier. Its expand rule
 * is NEVER, it reports no children and fetchChildren does nothing.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.plugin.DebuggerPlugin;

public class StackExtensionNode extends BaseStackNode
{
    public StackExtensionNode(IControlNode parent)
    {
        super(parent, StackExtensionNode_LS.MORE_STACK, DebuggerPlugin.getImage("StackFrameExtension.gif"), NodeType.StackExtensionNode); //$NON-NLS-1$

        setExpandRule(ExpandRule.NEVER);
    }

    @Override
    public String getText()
    {
        return StackExtensionNode_LS.MORE_STACK;
    }

    @Override
    public void select()
    {
        increaseStackLimit();
    }

    public void increaseStackLimit()
    {
        // Returns before getContext is used if the node has been disposed.
        if (isDisposed())
            return;

        getContext().incrementStackLimitMultiplier();
    }

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public void fetchChildren() throws Exception
    {
    }
}
