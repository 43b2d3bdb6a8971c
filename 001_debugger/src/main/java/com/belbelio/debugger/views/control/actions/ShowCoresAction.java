/*
 * Check-box action with a chip icon that hands its checked state to the control view's
 * setAlwaysShowCores each time it runs.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ControlView;

import org.eclipse.jface.action.Action;

public class ShowCoresAction extends Action
{
	private ControlView mView;

	public ShowCoresAction(ControlView view)
	{
		super(ShowCoresAction_LS.SHOW_CORES, Action.AS_CHECK_BOX);
		setImageDescriptor(DebuggerPlugin.getImageDescriptor("ChipBlue.png"));
		mView = view;
	}

	@Override
	public void run()
	{
		mView.setAlwaysShowCores(isChecked());
	}
}
