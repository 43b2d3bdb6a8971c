/*
 * Menu action that opens the path substitution dialog, enabled when the controller is consistent
 * or the application or connection is exiting.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.views.control.PathSubstitutionDialog;

/**
 * Substitute path for image
 *
 */
public class SubstitutePathAction extends AbstractDebugAction {

	/**
	 * Construct new action
	 */
	public SubstitutePathAction() {
		super(SubstitutePathAction_LS.PATH_SUBSTITUTION);
		setEnablement(	ControllerStatePermissions.PermissionState.CONSISTENT,
						ControllerStatePermissions.PermissionState.EXIT_APPLICATION,
						ControllerStatePermissions.PermissionState.EXIT_CONNECTION);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// The dialog is opened with a null argument; this action holds no state of its own.
		PathSubstitutionDialog.openPathSubstitutionDialog(null);
	}

}
