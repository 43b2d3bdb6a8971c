package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Remove a target message listener from the connection associated
 * with this command.
 */
public class RemoveTargetMessageListener extends AbstractDebugCommand<NullObject>{

	private ITargetMessageListener mListener;

	/**
	 * Constructs the command.
	 * @param listener listener to remove.
	 */
	public RemoveTargetMessageListener(ITargetMessageListener listener) {
		super(true);
		mListener = listener;
		// Only the listener's class name is recorded, so listeners of one class cannot be told
		// apart in the arguments; null fails here.
		setArgs(listener.getClass().getName());
	}

	/**
	 * The service method is deprecated; the suppression silences only that warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected NullObject execute() throws DebugException {
		getService().removeTargetMessageListener(mListener);
		return NullObject.INSTANCE;
	}

}
