/*
 * Shows a run of value records as one expandable tree node, labelled with the short names of its
 * first and last records. On refresh it first records whether any record's long name is among the
 * tree's nodes to select, and it does this even while the node is collapsed. Only when the node is
 * expanded does it turn the records into engine values, then into base values, and pass them to
 * the shared update routine. The record list is kept as passed in.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

//----------------SortedValueGroupNode---------------------------
public class SortedValueGroupNode extends BaseNode
{
	 
    private List<ValueRecord> mValues;

    /**
     * The sub-list must hold at least one record because both ends are read, and an empty list
     * throws from get(0). For records named "alpha" through "delta", the name becomes
     * "alpha...delta" and the two names fill the tooltip format in that order.
     */
    public SortedValueGroupNode(ValueTree variableTree,
                				List<ValueRecord> subList)
    {
        super(variableTree, VTNode.NodeType.SORTED_GROUP, null, null, false,null);
        mValues = subList;

        String firstVariable = mValues.get(0).getShortName();
        String lastVariable  = mValues.get(mValues.size() - 1).getShortName();

        mName           = firstVariable + "..." + lastVariable;
        mToolTipText    = String.format(SortedValueGroupNode_LS.VARIABLE_GROUP_TOOLTIP, (Object[])new String[] { firstVariable, lastVariable });
        mExpandable = true;
    }

    public ValueRecord getFirstValue()
    {
        return mValues.get(0);
    }

    public int getCount()
    {
        return mValues.size();
    }

    @Override
	public void updateStructure(IDebugService debugService)
    {
    	HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();
        if (isExpanded() || (nodesToSelect!=null))
        {
        	if (nodesToSelect!=null)
        	{
        		boolean nodeFound = false;
	        	for (ValueRecord record : mValues)
	        	{
	        		String longName = record.getLongName();
	        		if (nodesToSelect.contains(longName))
	        		{
	        			nodeFound = true;
	        			break;
	        		}
	        	}
	        	setFoundChild(nodeFound);
        	}
        	if (isExpanded()) 
        	{
	        	ArrayList<IValue> engineValues = ValueRecord.getValues(mValues);
	        	ArrayList<BaseValue> templist = BaseValue.makeList(debugService, engineValues, mValueTree.getContext());
	            updateEngineValues(debugService, templist, null,false);
        	}
        }
    }

    @Override
	public String getAlternateValueString()
    {
    	// The value column shows the number of grouped records instead of a value.
    	return ValueTree.getVariableCountString(mValues.size());
	}
    
}
