/*
 * Eclipse view registered under ID that shows BreakpointPage instances through DebuggerPagedView,
 * takes its default message and name from BreakpointView_LS, and asks to be opened even when the
 * connection is closed.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.views.common.DebuggerPagedView;

/**
 * Breakpoint Viewer
 *
 *
 */
public class BreakpointView extends DebuggerPagedView {

	public static final String ID = "debugger.view.BreakpointView"; //$NON-NLS-1$

	public BreakpointView()  {
		super(BreakpointView_LS.DEFAULT_MSG,
				BreakpointPage.class,
		"com.belbelio.debugger.ux.breakpoints"); //$NON-NLS-1$
		setOpenOnClosedConnection(true);
	}

	@Override
	protected String getViewId() {
		return ID;
	}

	@Override
	protected String getViewName() {
		return BreakpointView_LS.NAME;
	}
}
