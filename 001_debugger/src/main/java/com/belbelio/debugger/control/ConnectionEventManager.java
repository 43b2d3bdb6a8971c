/*
 * Routes debugger events from a connection's command interface to listeners through a
 * PriorityEventSender bound to the connection controller. preRegister installs a catch-all
 * observer that passes each event through the log hook and then to the sender. Each observer is
 * recorded with its listener in a lock-guarded list so it can be removed later, while listeners
 * added through register(IDebuggerEventListener) only join the sender. dispose removes the
 * recorded observers and then shuts down the executor and the sender.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("javadoc")
public class ConnectionEventManager {

	/**
	 * Pairs an observer installed on the command interface with the listener it serves, so
	 * deregister can find the observer by listener identity.
	 */
	private static class Wrapper {
		public IDebuggerEventListener mListener;
		public ISingleEventObserver<? extends IEvent> mObserver;

		public Wrapper(IDebuggerEventListener listener, ISingleEventObserver<? extends IEvent> observer) {
			mListener = listener;
			mObserver = observer;
		}

	}

	private ArrayList<Wrapper> mEventObservers = new ArrayList<>();

	ConnectionController mController;
	ExecutorService executor = Executors.newSingleThreadExecutor();

	PriorityEventSender mEventSender = new PriorityEventSender();

	/****************************************************************************

	    Function: ConnectionEventManager
	       Input: controller - the target connection that we listen to

	****************************************************************************/
	public ConnectionEventManager (ConnectionController controller) {
		mController = controller;
		mEventSender.setController(mController);

	}

	public void dispose () {
		deregisterListeners();
		executor.shutdown();
		mEventSender.dispose();
	}
	
	/****************************************************************************

	    Function: queueIsEmpty
	 Description: Tell the event sender whether the command queue is empty.
	       Input: empty

	****************************************************************************/
	public void queueIsEmpty (boolean empty) {
		mEventSender.commandQueueEmpty( empty );
	}

	/**
	 * The observer is recorded only after the command interface accepts it; any failure is logged
	 * and swallowed, and nothing is recorded.
	 */
	private <T extends IEvent> void register (Wrapper wrapper) {
		try {
			mController.commands( false ).addEventObserverAndWait( wrapper.mObserver );
			synchronized (mEventObservers) {
				mEventObservers.add( wrapper );
			}
		} catch (Exception e) {
			DebuggerPlugin.log( e );
		}
	}

	/**
	 * Empty hook that receives each event seen by the catch-all observer before it is forwarded;
	 * subclasses can override it.
	 */
	protected void log (IEvent event) {
	}

	/****************************************************************************

	    Function: preRegister
	 Description: registers an observer that forwards every event to the event sender

	****************************************************************************/
	@SuppressWarnings("unchecked")
	public void preRegister () {
		register( new Wrapper( mEventSender,
			//Observe all events
			new ISingleEventObserver<IEvent>() {

				@Override
				public Class<IEvent> getEventClass () {
					return IEvent.class;
				}

				@Override
				public void observeEvent (IEvent event) {
					log( event );
					mEventSender.observeEvent( mController, event );
				}

			} ) );
	}

	/**
	 * Adds the listener to the sender only; no observer is recorded, so deregister changes the
	 * list only if a wrapper holds this same listener.
	 */
	public void register (IDebuggerEventListener listener) {
		mEventSender.register( listener );
	}

	public void deregister (IDebuggerEventListener listener) {
		mEventSender.deregister( listener );

		synchronized (mEventObservers) {
			// Iterates over a copy so entries can be removed from the list inside the loop without
			// a ConcurrentModificationException.
			Wrapper[] observers = mEventObservers.toArray( new Wrapper[mEventObservers.size()] );
			for (Wrapper observer : observers) {
				if (observer.mListener == listener) {
					mController.commands( false ).removeEventObserver( observer.mObserver );
					mEventObservers.remove( observer );
				}
			}
		}
	}

	private void deregisterListeners () {
		synchronized (mEventObservers) {
			for (Wrapper observer : mEventObservers) {
				Commands commands = mController.commands( false );
				// Observers are removed from the command interface only while it is connected, but
				// each listener is deregistered from the sender and the list is cleared either
				// way.
				if (commands.isConnected()) {
					commands.removeEventObserver( observer.mObserver );
				}
				mEventSender.deregister( observer.mListener );
			}
			mEventObservers.clear();

		}
	}

	/****************************************************************************

	    Function: isEventThread
	       Input: t
	      Output: true iff the given thread is the debugger event thread

	****************************************************************************/
	public boolean isEventThread (Thread t) {
		return mEventSender.isEventThread( t );
	}

}
