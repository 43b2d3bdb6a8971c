/*
 * Leaf node under an active thread that stands for the core the thread runs on; it never has
 * children and is current exactly when its parent is.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;

public class ActiveThreadCoreNode extends ContextNode {

	public ActiveThreadCoreNode(IControlNode parentNode, UXThread context) {
		super(parentNode, context, NodeType.ActiveThreadCoreNode);
		setExpandRule(ExpandRule.NEVER);
	}

	@Override
	public void fetchChildren() {
		// do nothing
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public boolean isCurrent() {
		if (isDisposed()) return false;
		return getParent().isCurrent();
	}

	@Override
	public void select() {
		// Selection acts on the parent thread's context, not the core context this node holds: it
		// makes this node's connection current if needed, then sets that thread as execution
		// context at stack level 0.
		UXThread threadNodeContext = getParent().getContext();
		ConnectionController controller = getController();
		
		//Set current connection if it is not already set
		if (controller != null)
		{
			if(ConnectionManager.getInstance().getCurrentConnection() != controller)
			{
				ConnectionManager.getInstance().setCurrentConnection(controller, false);
			}
			
			Commands commands = controller.commands();
			commands.setCurrentExecutionContext(threadNodeContext.getExecutionContext());
			commands.setCurrentStackLevel(0);
		}
	}
	
}
