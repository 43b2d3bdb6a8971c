/*
 * Wraps adding a single-event observer as a debug command: the constructor stores the observer and
 * logs its class name as the arguments, and execute later registers it with the debug service.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/** Adds an observer for input events */
public class AddEventObserver<T extends IEvent> extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs a AddEventObserver command.
	 * @param observer the observer to add
	 */
	public AddEventObserver(ISingleEventObserver<T> observer)
	{
		super(true);

		mObserver = observer;

		// Calls getClass on the observer, so a null observer fails here at construction rather
		// than later in execute.
		setArgs(observer.getClass().getName());
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		getService().addEventObserver(mObserver);
		return NullObject.INSTANCE;
	}

	private ISingleEventObserver<T> mObserver;
}
