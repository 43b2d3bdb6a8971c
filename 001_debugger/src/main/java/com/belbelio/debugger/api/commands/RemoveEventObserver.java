/*
 * Detaches one single-event observer from the debug service when executed and returns the shared
 * NullObject instance; the observer's class name is the only argument passed to setArgs.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Remove an event observer from the connection.
 */
public class RemoveEventObserver<T extends IEvent> extends AbstractDebugCommand<NullObject>{

	private ISingleEventObserver<T> mObserver;

	/**
	 * Constructs the command.
	 * @param observer the observer to remove.
	 */
	public RemoveEventObserver(ISingleEventObserver<T> observer) {
		super(true);
		mObserver = observer;
		// observer.getClass() dereferences the observer here, so a null observer fails during
		// construction, before execute can run.
		setArgs(observer.getClass().getName());
	}
	
	@Override
	protected NullObject execute() throws DebugException {
		getService().removeEventObserver(mObserver);
		return NullObject.INSTANCE;
	}

}
