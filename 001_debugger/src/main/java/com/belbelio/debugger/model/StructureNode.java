/*
 * Expandable tree node for a structured value whose children come from the value service. On
 * refresh it searches the value's register bitfields for pending selections even while collapsed.
 * Only when expanded does it fetch the children and update them by position.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.DataFormatter;

import java.util.HashSet;
import java.util.List;

public class StructureNode extends ValueNode
{
	StructureNode(ValueTree variableTree,
			BaseValue value,
			DataFormatter formatter
			)
	{
		super(variableTree,value,formatter);
		mExpandable = true;
	}

	@Override
	public void updateStructure(IDebugService debugService)
	{
		IValueService valueService = debugService.getValueService();
		
		HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();
		if (nodesToSelect!=null)
		{
			try
			{
				// A failure here is logged and does not stop the child refresh below.
				boolean nodeFound = RegisterGroupNode.searchRegisterBitfields(valueService, getValue().getEngineValue(), nodesToSelect);
				setFoundChild(nodeFound);
			} 
			catch (DebugException e)
			{
				DebuggerPlugin.log(e);
			}
		}
		if (!isExpanded()) return;
		try
		{
			List<IValue> children = valueService.getChildren(getValueBeingUpdated().getEngineValue());
			updateEngineValuesByIndex(debugService,BaseValue.createList(debugService, children, mValueTree.getContext()));
		}
		catch (DebugException e)
		{
			DebuggerPlugin.log(e);
			// On failure, placeholder nodes keep the number of child rows equal to the expected
			// child count.
			addUnavailableNodes(getValueBeingUpdated().getChildCount());
		}

	}
	
	@Override
	protected void expand()
	{
		super.expand();
		// Expanding shows one pending placeholder per child right away, before the next refresh
		// supplies real values.
		addPendingNodesToFront(mValue.getChildCount());
	}
}
