package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.control.ConnectionController;

/**
 * Listens for out of band changes to the breakpoint model
 */
public interface IBreakpointChangeListener
{
	/**
	 * Notifies that a controller breakpoint model has changed
	 * @param controller the controller which changed
	 */
	public void breakpointModelChanged(ConnectionController controller);
}
