/*
 * Declares the debug console view, which hands its paged-view base class a not-connected message,
 * DebugConsolePage as the page class and a command id, and opens even without a connection.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.control.ConnectionManager_LS;
import com.belbelio.debugger.views.common.DebuggerPagedView;

public class DebugConsoleView extends DebuggerPagedView 
	{
	public final static String ID = "debugger.view.DebugConsoleView";
	
	public DebugConsoleView()
		{
		super(ConnectionManager_LS.NO_DEBUGGER_CONNECTED, DebugConsolePage.class, 
		 	  "com.belbelio.debugger.ux.commands");
		setOpenOnClosedConnection(true);
		}

	@Override
	protected String getViewId() 
		{
		return ID;
		}
	
	@Override
	protected String getViewName()
		{
		return DebugConsoleView_LS.NAME;	
		}
	}
