/*
 * Base for folder-like nodes that group other nodes under a connection. A group always reports
 * children and is current when any of its already fetched children is current. Selecting it makes
 * its connection current and, when it has a context, sets that as the current execution context.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.List;

/**
 * A group node is a node that represents a group of thread nodes
 *
 */
public abstract class GroupNode extends BaseControlNode
{
	public GroupNode(IControlNode parent, String name, NodeType type)
	{
		super(parent, name, DebuggerPlugin.getImage("Folder.gif"), type);
	}

	@Override
	public boolean hasChildren()
	{
		return true;
	}
	
	@Override
	public boolean isCurrent()
	{
		// Only already fetched children are checked, so this never triggers a fetch.
		List<IControlNode> children = getExistingChildNodes();
		for (IControlNode child : children)
		{
			if (child.isCurrent())
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void select()
	{	
		UXThread thread = getContext();
		
		ConnectionController controller = getController();

		if (controller != null)
		{
			// The connection is switched only when it differs, before the execution context is set
			// on it.
			if (ConnectionManager.getInstance().getCurrentConnection() != controller)
			{
				ConnectionManager.getInstance().setCurrentConnection(controller, false);
			}
			if (thread != null)
			{
				controller.commands().setCurrentExecutionContext(thread.getExecutionContext());
			}
		}
	}	
}
