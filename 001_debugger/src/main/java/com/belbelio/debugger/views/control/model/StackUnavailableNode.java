/*
 * Leaf node that shows the STACK_UNAVAILABLE text and a stack frame image with the NO_SW overlay.
 * Its expand rule is NEVER, it reports no children and fetchChildren does nothing.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;

public class StackUnavailableNode extends BaseStackNode
{
    public StackUnavailableNode(IControlNode parent)
    {
        super(parent, StackUnavailableNode_LS.STACK_UNAVAILABLE, DebuggerPlugin.getOverlayImage("StackFrame.gif", Overlay.NO_SW), NodeType.StackUnavailableNode); //$NON-NLS-1$

        setExpandRule(ExpandRule.NEVER);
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
