/*
 * Node for one active thread whose children depend on the model's always-show-cores setting:
 * either a core node plus a stack group, or stack nodes placed directly under the thread.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.UXThread;

public class ActiveThreadNode extends ContextNode {

	private ActiveThreadCoreNode mCoreNode;

	public ActiveThreadNode(IControlNode parent, UXThread context) {
		super(parent, context, NodeType.ActiveThreadNode);
		setExpandRule(ExpandRule.AUTO);
	}

	@Override
	public void fetchChildren() {
		if (getModel().isAlwaysShowCores()) {
			createCoreNode();
			createStackGroupNode();
			// Stack nodes live in the stack group in this layout, so direct ones are removed; the
			// other branch removes the core node and group instead.
			removeStackNodes(this);
		} else {
			removeCoreNode();
			removeStackGroupNode();
			fetchStackNodes(this, getContext());
		}
	}

	@Override
	protected StackGroupNode createStackGroupNode() {
		StackGroupNode node = super.createStackGroupNode();
		node.setExpandRule(ExpandRule.AUTO);
		return node;
	}

	private void removeCoreNode() {
		if (mCoreNode != null) {
			remove(mCoreNode);
			mCoreNode = null;
		}
	}

	private void createCoreNode() {
		// No core node is made when the thread reports no core; an existing one is reused and
		// marked dirty rather than recreated.
		UXThread coreContext = getContext().getCore();
		if (coreContext != null) {
			if (mCoreNode == null) {
				mCoreNode = new ActiveThreadCoreNode(this, coreContext);
			} else {
				mCoreNode.markDirty();
			}
		}
	}
}
