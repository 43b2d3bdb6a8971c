/*
 * Declares the Modules view: its ID and localized name, and a paged view whose pages are
 * ModulesPage, created with a localized default message and a further identifier string passed to
 * the base class.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debugger.views.common.DebuggerPagedView;

/**
 * The Modules View
 */
public class ModulesView extends DebuggerPagedView
{
    /**
     * The view ID
     */
    public static final String ID = "debugger.view.ModulesView";
    
	/**
	 * Construct the view
	 */
	public ModulesView()
	{
		super(ModulesView_LS.DEFAULT_MSG, ModulesPage.class, "com.belbelio.debugger.ux.modules");
	}

	@Override
	protected String getViewId()
	{
		return ID;
	}

	@Override
	protected String getViewName()
	{
		return ModulesView_LS.NAME;
	}
}
