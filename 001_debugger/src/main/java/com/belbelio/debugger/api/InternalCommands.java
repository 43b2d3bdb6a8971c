package com.belbelio.debugger.api;

import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debugger.api.commands.AddEventObserver;
import com.belbelio.debugger.api.commands.AddTargetMessageListener;
import com.belbelio.debugger.api.commands.RemoveEventObserver;
import com.belbelio.debugger.api.commands.RemoveTargetMessageListener;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NullObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Observer and listener registration goes through execute, so each change is queued with the other
 * debug commands rather than applied directly on the caller's thread.
 */
public abstract class InternalCommands extends AbstractCommands
{
    public InternalCommands(ConnectionController controller, boolean logging, boolean exceptionLogging)
    {
        super(controller, logging, exceptionLogging);
    }

    /**
     * Adds a single observer to an event type to the observer chain.
     * 
     * @param observer An observer for a particular event type. 
     */
    public <T extends IEvent> Future<NullObject> addEventObserver(ISingleEventObserver<T> observer)
    {
        return execute(new AddEventObserver<T>(observer));
    }

    /**
     * The AndWait variants block the caller until the queued command has run. A failure in the
     * command arrives as an ExecutionException.
     */
    public <T extends IEvent> void addEventObserverAndWait(ISingleEventObserver<T> observer) 
            throws InterruptedException, ExecutionException
    {
        addEventObserver(observer).get();
    }

    /**
     * Removes a single observer from the observer chain.
     * 
     * @param observer Observer to remove from the processing chain of engine event observers.
     */
    public <T extends IEvent> Future<NullObject> removeEventObserver(ISingleEventObserver<T> observer)
    {
        return execute(new RemoveEventObserver<T>(observer));
    }

    /**
     * Unlike addEventObserverAndWait, this accepts only an observer typed on IEvent itself. An
     * observer of a narrower event type has to use removeEventObserver and wait on the returned
     * Future.
     */
    public void removeEventObserverAndWait(ISingleEventObserver<IEvent> observer) 
            throws InterruptedException, ExecutionException
    {
        removeEventObserver(observer).get();
    }

    /**
     * Adds a single observer to the target message chain.
     * 
     * @param listener A listener for a particular message type. 
     */
    public Future<NullObject> addTargetMessageListener(ITargetMessageListener listener)
    {
        return execute(new AddTargetMessageListener(listener));
    }

    public void addTargetMessageListenerAndWait(ITargetMessageListener listener) 
        throws InterruptedException, ExecutionException
    {
        addTargetMessageListener(listener).get();
    }

    /**
     * Removes a single observer from the target message chain.
     * 
     * @param listener Listener to remove from the target message engine event observers.
     */
    public Future<NullObject> removeTargetMessageListener(ITargetMessageListener listener)
    {
        return execute(new RemoveTargetMessageListener(listener));
    }

    public void removeTargetMessageListenerAndWait(ITargetMessageListener listener) 
            throws InterruptedException, ExecutionException
    {
        removeTargetMessageListener(listener).get();
    }
}
