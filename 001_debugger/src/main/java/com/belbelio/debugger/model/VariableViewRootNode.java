/*
 * Root of the variables view, holding locals, file statics and globals nodes in that order. Search
 * gathering delegates to those children, and updates happen only when program state is accessible.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.ControllerStatePermissions;

public class VariableViewRootNode extends BaseNode {
	
	public VariableViewRootNode(ValueTree variableTree)
	{
		super(variableTree, VTNode.NodeType.VARIABLES_ROOT, "", "", true, null);
		mFrontChildren.add(new LocalsNode(variableTree));
		mFrontChildren.add(new FileStaticsNode(variableTree));
		mFrontChildren.add(new GlobalsNode(variableTree));
		mExpandable = true;
	}

	@Override
	public void gatherSearchItems(SearchItemList list) {
		for (BaseNode node :  mFrontChildren)
		{
			node.gatherSearchItems(list);
		}		
		
	}		
	
	@Override	
	public boolean shouldUpdate(ControllerStatePermissions permissions) { return permissions.canAccessProgramState();}
	
}
