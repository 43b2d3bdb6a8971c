/*
 * Provides a breakpoints-view action that fetches the target's signals and shows them in a dialog.
 * The action listens to the controller's state and thread model and re-evaluates its enabled state
 * whenever either changes. When run, it fetches the signal list on a background thread, sorts it
 * by id, and hands it to the UI thread to open the dialog. dispose must be called to unregister
 * the two listeners added by the constructor.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debug.service.Signal;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.views.breakpoints.SignalsDialog;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class SignalsAction extends Action
        implements IControllerStateChangeListener, IThreadModelListener
{
    /**
     * The connection whose permissions, capabilities and commands drive this action. It is also
     * used to filter listener events by identity.
     */
    ConnectionController mController;

    /**
     * Orders signals by ascending getId(), delegating to the id type's own compareTo.
     */
    public static class SignalComparator implements Comparator<Signal>
    {
        @Override
        public int compare(Signal o1, Signal o2)
        {
            return o1.getId().compareTo(o2.getId());
        }
    }

    public SignalsAction(ConnectionController controller)
    {
        super(SignalsAction_LS.MANAGE_EXCEPTION_VECTORS);
        mController = controller;
        mController.getState().addControllerStateChangeListener(this);
        mController.getThreadModel().addThreadModelListener(this);
        // Sets the initial enabled state, since no listener event has arrived yet.
        updateEnablement();
    }

    @Override
    public void run()
    {
        // The signal query waits for the target, so it runs off the UI thread to keep the
        // workbench responsive.
        Task.callOnAnotherThread(new Runnable()
        {
            @Override
            public void run()
            {

                // If the wait is interrupted or the query fails, the exception is dropped and no
                // dialog opens.
                try
                {
                    // Sorting happens here, on the background thread, before the list is handed to
                    // the dialog.
                    List<Signal> signals = mController.commands().listSignalsAndWait();
                    Collections.sort(signals,new SignalComparator());
                    // Dialogs must be created on the display thread, so opening the dialog is
                    // queued there rather than done on the worker.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new SignalsDialog(mController,signals).open();

                        }
                    });
                }
                catch (InterruptedException e)
                {
                }
                catch (ExecutionException e)
                {
                }
            }
        });
    }

    /**
     * With a null controller the action is disabled. Otherwise the permission that is checked
     * depends on whether the target lets breakpoints change while it runs.
     */
    private void updateEnablement()
    {
        if (mController == null)
        {
            setEnabled(false);
        }
        else
        {
            // If changes are allowed while running, the program state only needs to be accessible.
            // Otherwise the connection must be allowed to update the current thread.
            setEnabled(canUpdateWhileRunning()
                    ? mController.getPermissions().canAccessProgramState()
                    : mController.getPermissions().canUpdateCurrentThread());
        }
    }

    // Whether the target capability model allows breakpoints to be changed while running.
    boolean canUpdateWhileRunning()
    {
        try
        {
            if (mController == null)
            {
                return false;
            }
            // Reads the target's ALLOW_PROC_BREAK_RUNNING flag. A missing node, a null or false
            // value, or CapabilityNotFoundException all yield false.
            ICapabilityNode<Boolean> capability = mController.getTargetCapabilityModel().getCapability(
                    ConnectionCapabilities.ALLOW_PROC_BREAK_RUNNING);
            if (capability == null)
            {
                return false;
            }
            Boolean enabledWhileRunning = capability.getValue();
            if (enabledWhileRunning == null || !enabledWhileRunning)
            {
                return false;
            }

        }
        catch (CapabilityNotFoundException exception)
        {
            return false;
        }

        return true;
    }

    @Override
    public void controllerStateChanged(ControllerState state)
    {
        updateEnablement();
    }

    /**
     * Removes the two listeners registered in the constructor; otherwise this action would keep
     * receiving events.
     */
    public void dispose()
    {
        if (mController != null)
        {
            mController.getState().removeControllerStateChangeListener(this);
            mController.getThreadModel().removeThreadModelListener(this);
        }
    }

    /**
     * The thread list itself does not affect enablement, so this event is ignored.
     */
    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads)
    {
    }

    @Override
    public void threadModelChanged(ConnectionController controller, IWorkManager task)
    {
        // Events from other connections are ignored; only this action's own controller triggers a
        // re-check.
        if (controller == mController)
        {
            updateEnablement();
        }
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread thread)
    {
        if (controller == mController)
        {
            updateEnablement();
        }

    }

    @Override
    public void currentStackElementChanged(ConnectionController controller, UXThread thread)
    {
    }

}
