/*
 * Value tree for the variables view that passes "variables" to ValueTree and uses a
 * VariableViewRootNode as root.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.UXContext;

public class VariablesTree extends ValueTree {

	public VariablesTree(UXContext context, String viewID)
	{		
		super (context, viewID, "variables"); 		
	}
	
	@Override
	public BaseNode createRoot()
	{
		return new VariableViewRootNode(this);
	}
}
