/*
 * Group node for all threads that switches the thread model to show every thread while fetching,
 * and lists threads flat or as root threads depending on the model's presentation setting.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;

import java.util.HashSet;
import java.util.Set;

public class AllThreadsGroupNode extends GroupNode {

	/**
	 * Null until the first fetch; afterwards the presentation used last, so a change between flat
	 * and tree clears existing children before rebuilding.
	 */
	private Boolean mIsFlat = null;

	public AllThreadsGroupNode(IControlNode parent) {
		super(parent, AllThreadsGroupNode_LS.NAME, NodeType.AllThreadsGroupNode);
	}

	@Override
	public void fetchChildren() {
		getController().getThreadModel().setAllThreadsVisible(true);

		boolean isFlat = getModel().isFlatThreadPresentation();
		if (mIsFlat != null && mIsFlat.booleanValue()!= isFlat)
			clear();
		mIsFlat = isFlat;

		UXThreadModel threadModel = getController().getThreadModel();
		Set<UXThread> threads = new HashSet<UXThread>();
		
		if (getModel().isFlatThreadPresentation())
		{
			threads.addAll(threadModel.listThreads(true));
		}
		else
		{
			threads.addAll(threadModel.listAllRootThreads());
		}
		
		ThreadNode.createThreadNodes(this, threads);
	}

	@Override
	public void setShouldExpand(boolean expand) {
		getController().getThreadModel().setAllThreadsVisible(expand);
		super.setShouldExpand(expand);
	}

}
