/*
 * Checkable action that writes its checked state to the current connection's configuration data
 * under "semihostingToFront" each time it runs. Write failures are logged, not thrown.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.core.runtime.CoreException;

public class SemihostingWriteViewAction extends AbstractDebugAction {
	/**
	 * @return true if the set action is checked
	 */
	public boolean isSet() {
		return super.isChecked();
	}

	/**
	 * @param e
	 *            true to forward semihosting 'write'
	 */
	public SemihostingWriteViewAction(boolean e) {
		super(SemihostingWriteViewAction_LS.SEMIHOST_WRITE_FORWARD, 2);
		super.setChecked(e);
	}

	@Override
	public void run() {
		ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
		try {
			// The value saved is the checked state when run is called; the constructor seeds it
			// from its argument.
			connection.getConfigurationData().setAttribute("semihostingToFront", super.isChecked());
		} catch (CoreException e) {
			DebuggerPlugin.log(e);
		}
	}
}
