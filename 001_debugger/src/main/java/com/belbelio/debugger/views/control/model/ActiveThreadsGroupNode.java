/*
 * Group node listing the active threads of its connection, reconciling its children with the
 * thread model on each fetch and counting as current when the connection's current thread is an
 * active non-core context.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActiveThreadsGroupNode extends GroupNode {

	public ActiveThreadsGroupNode(IControlNode parent) {
		super(parent, ActiveThreadsGroupNode_LS.NAME, NodeType.ActiveThreadsGroupNode);
		setExpandRule(ExpandRule.AUTO);
	}

	@Override
	public void fetchChildren() {
		if (isDisposed()) {
			// do not fetch children for disposed node
			return;
		}		
		UXThreadModel model = getController().getThreadModel();
		// Copied into a set so that matched threads can be crossed off; whatever remains after the
		// loop has no node yet.
		Set<UXThread> activeThreads = new HashSet<UXThread>(model.listActiveThreads());
		List<IControlNode> existingChildNodes = getExistingChildNodes();

		// For existing nodes A and B with active threads B and C, A is removed, B is marked dirty
		// and kept, and a node for C is created below.
		for (IControlNode node : existingChildNodes) {
			if (activeThreads.contains(node.getContext())) {
				if (node instanceof BaseControlNode) {
					((BaseControlNode) node).markDirty();
				}
				activeThreads.remove(node.getContext());
			} else {
				remove(node);
			}
		}
		for (UXThread activeThread : activeThreads) {
			new ActiveThreadNode(this, activeThread);
		}
	}
	
	@Override
	public boolean isCurrent() {
		if (isDisposed()) return false;
		ConnectionController controller = getController();
		if (controller != null && ConnectionManager.getInstance().getCurrentConnection() == controller) {
			UXThreadModel model = controller.getThreadModel();
			if (model != null) {
				UXThread context = model.getCurrentThread();
				if (context != null && context.isActiveContext() && context.getKind() != ExecutionContextKind.CORE) {
					return true;
				}
			}
		}
		return false;
	}

}
