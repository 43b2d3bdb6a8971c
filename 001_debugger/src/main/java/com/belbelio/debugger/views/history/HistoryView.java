/*
 * Workbench view that passes HistoryPage as its page class to DebuggerPagedView, along with the
 * no-connection message and a context id, and supplies its own id and localized name.
 */
package com.belbelio.debugger.views.history;

import com.belbelio.debugger.control.ConnectionManager_LS;
import com.belbelio.debugger.views.common.DebuggerPagedView;

public class HistoryView extends DebuggerPagedView {
	/**
	 * HistoryPage registers its context menu under an id that extends this one.
	 */
	public static final String ID = "debugger.view.HistoryView"; //$NON-NLS-1$

	public HistoryView(){
		super(ConnectionManager_LS.NO_DEBUGGER_CONNECTED, HistoryPage.class, "com.belbelio.debugger.ux.history");
		 
	    setOpenOnClosedConnection(true);
	}

	@Override
	protected String getViewId() {
		return ID;
	}

	@Override
	protected String getViewName() {
		return HistoryView_LS.NAME;
	}
}
