package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.UXThread;

/**
 * An {@link IControlNode} that represents a core.
 * 
 */
public class CoreNode extends ContextNode
{
	/**
	 * Only fixes the node type to CoreNode; all behaviour comes from ContextNode.
	 */
	public CoreNode(IControlNode parent, UXThread thread)
	{
		super(parent, thread, NodeType.CoreNode);
	}
}
