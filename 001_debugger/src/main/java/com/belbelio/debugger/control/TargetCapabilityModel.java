/*
 * Keeps a cached capabilities tree for one ConnectionController and tells registered listeners
 * when it changes. The constructor registers the model for controller state changes and debugger
 * events. A connected state marks the tree dirty, and so does construction, since mDirty starts
 * true. A connected state and every debugger event hand updateFromEngine to
 * Task.callOnAnotherThread. updateFromEngine fetches only while the model is dirty and connected,
 * stores the tree under this object's monitor, then notifies listeners. A closed state drops the
 * tree, and dispose unregisters everything and makes every later call return early through the
 * volatile mDisposed flag.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.HashSet;

/**
 * Class that offers device capability control.
 */
public class TargetCapabilityModel implements IControllerStateChangeListener, IDebuggerEventListener
{
    /** @brief the Connection controller */
    private ConnectionController mController;
    /** @brief the Capability Tree */
    private ICapabilitiesTree mCapabilityTree;
    /** @brief The tree dirty flag */
    private volatile boolean mDirty = true;
    /** @brief state tracking */
    private volatile boolean mDisposed = false;
    /** @brief Capability tree update listeners */
    private HashSet<ICapabilityTreeUpdateListener> mCapabilityTreeListeners = new HashSet<>();

    /**
     * Constructor for the target capabilities
     * @param controller
     */
    public TargetCapabilityModel(ConnectionController controller)
    {
        mController = controller;
        mController.getState().addControllerStateChangeListener(this);
        mController.addDebuggerEventListener(this);
    }

    public void dispose()
    {
        // A second call returns here, so dispose can be called more than once.
        if (mDisposed)
        {
            return;
        }
        mDisposed = true;
        mController.getState().removeControllerStateChangeListener(this);
        mController.removeDebuggerEventListener(this);
        synchronized (mCapabilityTreeListeners)
        {
            mCapabilityTreeListeners.clear();
        }
        clear();
    }

    /**
     * Clears the tree
     */
    public void clear()
    {
        // Uses the same monitor as getCapabilityTree, getCapability and updateFromEngine, so
        // readers see either the old tree or null, never a half-done swap.
        synchronized (this)
        {
            mCapabilityTree = null;
        }
    }

    /**
     * Returns the capability tree
     * @return the mCapabilityTree
     */
    public ICapabilitiesTree getCapabilityTree()
    {
        if (mDisposed)
        {
            return null;
        }
        synchronized (this)
        {
            return mCapabilityTree;
        }
    }

    /**
     * Returns the capability with a given key.
     *
     * @return the capability with a given key.
     * @throws CapabilityNotFoundException
     */
    public <T> ICapabilityNode<T> getCapability(ICapabilityKey<T> key) throws CapabilityNotFoundException
    {
        if (mDisposed)
        {
            return null;
        }
        synchronized (this)
        {
            // With no tree stored, the result is null rather than an exception, so callers must
            // check for both null and CapabilityNotFoundException.
            if (mCapabilityTree != null)
            {
                return mCapabilityTree.getCapability(key);
            }
        }
        return null;
    }

    /**
     * Attempts to update the capabilities from the engine
     */
    void updateFromEngine()
    {
        if (mDisposed)
        {
            return;
        }
        // Once a non-null tree is stored, later event-driven calls do nothing until markDirty sets
        // the flag again.
        if (mDirty)
        {
            // An exception from the permission check or the fetch skips the rest and leaves mDirty
            // true, so the next event or markDirty tries the fetch again.
            try
            {
                if (mController.getPermissions().isConnected())
                {
                	ICapabilitiesTree tree = mController.commands().getCapabilitiesAndWait();
                    if (tree != null)
                    {
	                    // The dirty flag is cleared only when a tree actually arrives, so a null
	                    // result leaves it set for a retry.
	                    synchronized (this)
	                    {
	                        mDirty = false;
	                        this.mCapabilityTree = tree;
	                    }
	                }
                    // This runs even when the fetch returned null, and it reads the stored field,
                    // so listeners may be sent the tree that was stored before.
                    fireCapabilityTreeUpdateEvent();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Handle the controller state changes - clears the Capability Tree when
     * closed, and triggers an asynchronous fetch of it when connected.
     *
     * @param state
     */
    @Override
    public void controllerStateChanged(ControllerState state)
    {
        if (mDisposed)
        {
            return;
        }
        // The closed check comes first, so a state reporting both closed and connected clears the
        // tree instead of refetching it.
        if (state.isClosed())
        {
            clear();
            fireCapabilityTreeUpdateEvent();
        }
        else if (state.isConnected())
        {
            markDirty();
        }
    }

    public void addCapabilityTreeUpdateListener(ICapabilityTreeUpdateListener listener)
    {
        if (mDisposed)
        {
            return;
        }
        // The HashSet ignores a listener that is already present, so adding it twice still means
        // one callback per update.
        synchronized(mCapabilityTreeListeners)
        {
            mCapabilityTreeListeners.add(listener);
        }
    }

    public void removeCapabilityTreeUpdateListener(ICapabilityTreeUpdateListener listener)
    {
        if (mDisposed)
        {
            return;
        }
        synchronized(mCapabilityTreeListeners)
        {
            mCapabilityTreeListeners.remove(listener);
        }
    }

    private void fireCapabilityTreeUpdateEvent()
    {
        ICapabilitiesTree tree = getCapabilityTree();
        if (tree != null)
        {
            // Callbacks run while the set's monitor is held, so an add or remove from another
            // thread waits until every listener has been called.
            synchronized (mCapabilityTreeListeners)
            {
                for (ICapabilityTreeUpdateListener listener : mCapabilityTreeListeners)
                {
                    listener.capabilityTreeUpdated(mController, tree);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.api.events.IDebuggerEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController,
     * com.belbelio.debugger.api.events.UpdateEvent)
     */
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
        if (mDisposed)
        {
            return;
        }
        // Every debugger event schedules a fetch, but the fetch is cheap unless the model is
        // dirty.
        Task.callOnAnotherThread(new Runnable(){

            @Override
            public void run()
            {
                updateFromEngine();
            }

        });
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.api.events.IDebuggerEventListener#getPriority()
     */
    @Override
    public Priority getPriority()
    {
        return Priority.NORMAL;
    }

    public void markDirty()
    {
        if (mDisposed)
        {
            return;
        }
        // The flag is set before the update is handed off, so the scheduled updateFromEngine sees
        // it and fetches.
        mDirty = true;
        Task.callOnAnotherThread(new Runnable(){

            @Override
            public void run()
            {
                updateFromEngine();
            }

        });
    }

}
