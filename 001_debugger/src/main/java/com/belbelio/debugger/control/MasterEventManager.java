package com.belbelio.debugger.control;

import com.belbelio.debugger.api.events.IDebuggerEventListener;

import java.util.ArrayList;

/**
 * This class holds the set of event listeners for the session, that regardless
 * of connections. All listeners attached here, are also attached to all the
 * {@link ConnectionEventManager} objects for the current connections as they
 * are created.
 */
public class MasterEventManager
{

    private ArrayList<IDebuggerEventListener> mListeners;
    private ConnectionManager mConnectionManager;

    /**
     * Construct a new object with the specified parent.
     * 
     * @param connectionManager set of the current connections
     */
    public MasterEventManager(ConnectionManager connectionManager)
    {
        mListeners = new ArrayList<IDebuggerEventListener>();
        mConnectionManager = connectionManager;
    }

    /**
     * Adds the specified observer to all current connection event managers, and
     * saves the listener to be applied on new connections.
     * 
     * @param observer the listener to add
     */
    public void register(IDebuggerEventListener observer)
    {
        // Only the list is guarded; the connection managers are called after the lock is released,
        // so no connection code runs while it is held.
        synchronized (mListeners)
        {
            mListeners.add(observer);
        }

        // register with all current connections
        for (ConnectionController controller : mConnectionManager.getAllConnections())
        {
            ConnectionEventManager eventManager = controller.getEventManager();
            // A controller may not have an event manager yet. It is skipped here, and
            // registerEventManager later adds the saved listeners to any manager passed to it.
            if (eventManager != null)
            {
                eventManager.register(observer);
            }
        }
    }

    /**
     * Removes the specified observer from all current connection event
     * managers, and removes the listener from the list of listeners applied on
     * new connections.
     * 
     * @param observer the listener to remove
     */
    public void deregister(IDebuggerEventListener observer)
    {
        synchronized (mListeners)
        {
            // This removes only the first occurrence, so a listener registered twice is still in
            // the list once.
            mListeners.remove(observer);
        }

        // deregister from all current connections
        for (ConnectionController controller : mConnectionManager.getAllConnections())
        {
            ConnectionEventManager eventManager = controller.getEventManager();
            if (eventManager != null)
            {
                eventManager.deregister(observer);
            }
        }
    }

    /**
     * Registers all the currently attached listeners with the specified
     * {@link ConnectionEventManager}.
     * 
     * @param eventManager connection event manager to register
     */
    public void registerEventManager(ConnectionEventManager eventManager)
    {
        // A null manager is ignored.
        if (eventManager != null)
        {
            // The lock is held across the loop so the list cannot change while it is replayed, and
            // each register call runs under this lock.
            synchronized (mListeners)
            {
                for (IDebuggerEventListener observer : mListeners)
                {
                    eventManager.register(observer);
                }
            }
        }
    }
}
