package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/** Adds a connection listener to receive notification of target messages. */
public class AddTargetMessageListener extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs a AddTargetMessageListener request.
	 * 
	 * @param listener the listener to add
	 */
	public AddTargetMessageListener(ITargetMessageListener listener)
	{
		// The listener must be non-null, because its class name is read here.
		super(true);

		mListener = listener;

		// Only the class name is recorded, not the listener instance.
		setArgs(listener.getClass().getName());
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		getService().addTargetMessageListener(mListener);
		return NullObject.INSTANCE;
	}

	private ITargetMessageListener mListener;
}
