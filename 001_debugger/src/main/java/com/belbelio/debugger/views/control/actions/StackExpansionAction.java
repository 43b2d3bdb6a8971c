/*
 * Check-box action with a stack-frame icon that forwards its checked state to the control view's
 * setStackExpansion whenever it runs.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ControlView;

import org.eclipse.jface.action.Action;

public class StackExpansionAction extends Action
{
	private ControlView mView;

	public StackExpansionAction(ControlView view)
	{
		super(StackExpansionAction_LS.STACK_EXPANSION, AS_CHECK_BOX);
		setImageDescriptor(DebuggerPlugin.getImageDescriptor("StackFrame.gif"));
		mView = view;
	}

	@Override
	public void run()
	{
		mView.setStackExpansion(isChecked());
	}
}
