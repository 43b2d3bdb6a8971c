/*
 * An action whose label and tooltip come from localized strings and whose icon is the plugin's
 * filter image; running it calls filter() on the filterable object supplied at construction.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

public class FilterAction extends Action 
{
	private IFilterable mFilterable;
	
	public FilterAction(IFilterable filterable)
	{
		super(FilterAction_LS.FILTER, DebuggerPlugin.getImageDescriptor("Filter.gif")); //$NON-NLS-1$
		setToolTipText(FilterAction_LS.FILTER_TOOLTIP);
		
		mFilterable = filterable;
	}
	
	@Override
	public void run()
	{
		mFilterable.filter();
	}
}
