package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.events.DynamicObjectLoadedEvent;
import com.belbelio.debug.core.interfaces.events.DynamicObjectUnloadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageChangedEvent;
import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDynamicLibraryLoadedEventListener;
import com.belbelio.debugger.api.events.IDynamicLibraryUnloadedEventListener;
import com.belbelio.debugger.api.events.IImageChangedEventListener;
import com.belbelio.debugger.api.events.IImageLoadedEventListener;
import com.belbelio.debugger.api.events.IImageUnloadedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Maintains up to date list of modules (known in Eclipse as UXModules), which
 * wrap the IDynamicObject from the engine.
 * 
 * There may be many listeners to the UXModule mechanism, so the engine update
 * is done using a Job which will not block the UI thread.
 * 
 * It is the responsibility of the listeners to register/deregister to the
 * ModulesUpdate events.
 */
public class ModulesModel implements IControllerStateChangeListener, IImageChangedEventListener,
        IImageLoadedEventListener, IImageUnloadedEventListener, IDynamicLibraryLoadedEventListener,
        IDynamicLibraryUnloadedEventListener
{
    List<UXModule> mEngineModules;
    ConnectionController mController;
    /**
     * Volatile because event threads set the flag and the job thread reads and clears it.
     */
    volatile boolean mDirty;
    private UpdateJob mUpdateJob;

    private HashSet<IModulesUpdateListener> mModulesListeners;

    DebuggerPage mPage;

    public ModulesModel(DebuggerPage page)
    {
        super();
        mDirty = true;
        mPage = page;
        mEngineModules = new ArrayList<UXModule>();
        mModulesListeners = new HashSet<IModulesUpdateListener>();
        // The controller is taken once from the page anchor and used for the model's whole
        // lifetime.
        mController = mPage.getAnchor().getController();

        // Set up change monitors
        mController.getState().addControllerStateChangeListener(this);
        mController.addDebuggerEventListener(this);
        mUpdateJob = new UpdateJob();
        // This schedules a first load if already connected. Otherwise controllerStateChanged does
        // so on connect.
        markDirty();
    }

    public void dispose()
    {
        // Remove the listeners
        mController.getState().removeControllerStateChangeListener(this);
        mController.removeDebuggerEventListener(this);

        synchronized (mModulesListeners)
        {
            mModulesListeners.clear();
        }
        // No update event is fired here because the listeners were removed just above.
        clear();
    }

    /**
     * Clear existing references to engine components.
     */
    public void clear()
    {
        synchronized (mEngineModules)
        {
            mEngineModules.clear();
        }
    }

    /**
     * Get a copy of the engine module list.
     */
    public List<UXModule> getEngineModules()
    {
        // This list is protected, copy its contents into a new list
        List<UXModule> modulesList;
        synchronized (mEngineModules)
        {
            modulesList = new ArrayList<UXModule>(mEngineModules);
        }

        return modulesList;
    }

    /**
     * Mark as dirty. As soon as possible the next call to update will read the
     * engine module list and update the model.
     */
    public void markDirty()
    {
        synchronized (mEngineModules)
        {
            mDirty = true;
        }
        // Try to update as soon as reasonably possible.
        updateFromEngine();
    }

    /**
     * Schedule retrieval of the module list from the engine if the model is
     * dirty and the controller is connected.
     */
    private void updateFromEngine()
    {
        if (mDirty && mController.isConnected())
        {
            // The 500 ms delay lets several events in quick succession be served by one engine
            // query, because the job rechecks mDirty when it runs.
            mUpdateJob.schedule(500);
        }
    }

    /**
     * Engine Update Job
     */
    public class UpdateJob extends Job
    {

        public UpdateJob()
        {
            super("Update Modules"); //$NON-NLS-1$
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            try
            {
                if (mDirty && mController.isConnected())
                {
                    mPage.setBusyState(BusyHelper.BusyState.BUSY);
                    // The flag is cleared before the query, so an event arriving during the query
                    // marks the model dirty again and triggers another run.
                    mDirty = false;
                    List<IDynamicObject> tProcesses = mController.commands().listDynamicObjectsAndWait();

                    // The list is rebuilt under its lock so getEngineModules never sees a
                    // half-filled list.
                    synchronized (mEngineModules)
                    {
                        mEngineModules.clear();
                        for (IDynamicObject tProcess : tProcesses)
                        {
                            mEngineModules.add(new UXModule(tProcess));
                        }
                    }
                    fireModulesUpdateEvent();
                }

            }
            catch (Exception e)
            {
                // On failure the previous list remains and mDirty stays false until the next
                // event. The job still reports OK.
                DebuggerPlugin.log(e);
            }
            finally
            {
                // Runs on every pass, including passes that had nothing to do.
                mPage.setBusyState(BusyHelper.BusyState.NORMAL);
            }

            return Status.OK_STATUS;
        }
    }

    /**
     * Implementation of IControllerStateChangeListener interface
     */
    @Override
    public void controllerStateChanged(ControllerState state)
    {
        // On close, modules are dropped and listeners told at once, without waiting for a job.
        if (state.isClosed())
        {
            clear();
            fireModulesUpdateEvent();
        }
        // As soon as we connect, this will update the modules
        else if (state.isConnected())
        {
            markDirty();
        }
    }

    public void addModulesUpdateListener(IModulesUpdateListener listener)
    {
        synchronized (mModulesListeners)
        {
            mModulesListeners.add(listener);
        }
    }

    public void removeModulesUpdateListener(IModulesUpdateListener listener)
    {
        synchronized (mModulesListeners)
        {
            mModulesListeners.remove(listener);
        }
    }

    /**
     * Signal to registered listeners that modules have been updated
     */
    void fireModulesUpdateEvent()
    {
        synchronized (mModulesListeners)
        {
            // Listeners are called while the set is locked, so add or remove calls from other
            // threads wait until notification ends.
            for (IModulesUpdateListener listener : mModulesListeners)
            {
                listener.modulesUpdated(mController, this);
            }
        }
    }

    @Override
    public void observeEvent(ConnectionController controller, ImageChangedEvent event)
    {
        markDirty();
    }

    @Override
    public void observeEvent(ConnectionController controller, ImageLoadedEvent event)
    {
        markDirty();
    }

    @Override
    public void observeEvent(ConnectionController controller, ImageUnloadedEvent event)
    {
        markDirty();
    }

    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
        // Update events also trigger a reload of the module list.
        markDirty();
    }

    @Override
    public void observeEvent(ConnectionController controller, DynamicObjectLoadedEvent event)
    {
        markDirty();
    }

    @Override
    public void observeEvent(ConnectionController controller, DynamicObjectUnloadedEvent event)
    {
        markDirty();
    }

    @Override
    public IDebuggerEventListener.Priority getPriority()
    {
        return IDebuggerEventListener.Priority.NORMAL;
    }

}
