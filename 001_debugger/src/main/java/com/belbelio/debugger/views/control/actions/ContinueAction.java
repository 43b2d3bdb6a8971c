/*
 * Sends resume to the current connection, and is enabled only while the controller state is
 * consistent, execution is stopped, the target is not semihosting and the command queue is empty.
 * As a workbench window action delegate, run(IAction) simply calls run(). With the animate flag
 * set, each controller state change and each executed command calls updateThrobbing. If the
 * current thread is stopped and not semihosting, that method schedules a Throbber task that swaps
 * the button icon. Any other outcome cancels the task and restores the plain icon.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.FixedRateTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action which continues execution when running devices.
 * 
 */
public class ContinueAction extends AbstractDebugAction implements IWorkbenchWindowActionDelegate {
    
    private static final String CONTINUE_DEFINITION_ID = "com.belbelio.debugger.ux.commands.continue"; //$NON-NLS-1$
    
    private static final long THROB_DELAY = 15000; // 15 seconds
    private static final long THROB_INTERVAL = 600; // 0.6 second
    /**
     * Non-null only while a Throbber task is scheduled; throb() checks it so that only one task
     * exists, and dispose() cancels it.
     */
    private FixedRateTask mTask;
    /**
     * Set only by the boolean constructor; while false, updateThrobbing always falls through to
     * throb(false).
     */
    private boolean mThrobbing = false;

    /**
     * Constructor for Action.
     */
    public ContinueAction(boolean animate) {
        // Chaining to the no-argument constructor applies all enablement rules and the command id
        // before the animation flag is stored.
        this();
        mThrobbing = animate;
    }
    
    public ContinueAction() {
        super(ContinueAction_LS.CONTINUE, DebuggerPlugin.getImageDescriptor("Start.gif")); //$NON-NLS-1$
        setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
        setExecutionStateEnablement(ExecutionState.STOPPED);
        setEnabledDuringSemihosting(false);
        setDisabledWhenQueueNonEmpty(true);
        setActionDefinitionId(CONTINUE_DEFINITION_ID);
    }

    /*
     * Resumes the current connection.
     */
    public void run() {
        try {
            getConnection().commands().resume();
        } catch (NoConnection exception) { 
            showNoConnectionError(ContinueAction_LS.CONTINUE);
        }
    }
    
    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void run(IAction action) {
        run();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }
    
    /**
     * Each run swaps between the normal and emphasised icon while the action is enabled, using
     * throb to remember which one is showing. Once the action is disabled it puts back the normal
     * icon.
     */
    class Throbber implements Runnable {
        boolean throb = false;
        public void run() {
            if (isEnabled()) {
                if (throb) {
                    throb = false;
                    setImageDescriptor(DebuggerPlugin.getImageDescriptor("Start.gif")); //$NON-NLS-1$
                }
                else {
                    throb = true;
                    setImageDescriptor(DebuggerPlugin.getImageDescriptor("StartEmp1.gif")); //$NON-NLS-1$
                }
            }
            else
                setImageDescriptor(DebuggerPlugin.getImageDescriptor("Start.gif")); //$NON-NLS-1$
        }
    }
    
    /**
     * Disabling cancels and clears the task and resets the icon even if no task was running.
     * Enabling schedules a task only when none exists, so repeated throb(true) calls leave a
     * single task.
     */
    public synchronized void throb(boolean enable) {
        if (!enable) {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            setImageDescriptor(DebuggerPlugin.getImageDescriptor("Start.gif")); //$NON-NLS-1$
        }
        else if (mTask == null){
            mTask = FixedRateTask.scheduleAtFixedRate(new Throbber(), true, THROB_DELAY, THROB_INTERVAL);
        }
    }
    
    /**
     * Only zero versus non-zero is read: non-zero means throbbing was started for the current
     * stop.
     */
    long mStartThrobTime = 0;
    
    @Override
    public void controllerStateChanged(ControllerState state) {
        super.controllerStateChanged(state);
        updateThrobbing();
    }

    /**
     * Starting needs all of: animation on, a connection, a consistent state, and a current thread
     * that is stopped, not semihosting and not already throbbing. Every other path, including
     * NoConnection, resets the start time and stops the animation.
     */
    private void updateThrobbing() {
        if (mThrobbing) {
            try {
                ControllerState state = getConnection().getState();
                if (state.isConsistent()) {
                    UXThread current = getConnection().getThreadModel().getCurrentThread();
                    if (current != null && current.isStopped() && !current.isSemihosting() && mStartThrobTime == 0) {
                        // Start only if not already running
                        mStartThrobTime = System.currentTimeMillis();
                        throb(true);
                        return;
                    }
                }
            } catch (NoConnection ex) {
                // No connection
            }
        }
        mStartThrobTime = 0;
        throb(false);
    }

	/**
	 * Switching connections stops any animation and clears the start time, so the next stop on the
	 * new connection can start it again.
	 */
	public void currentConnectionChanged(ConnectionController oldConnection, ConnectionController newConnection) {
		super.currentConnectionChanged(oldConnection, newConnection);
		if (mThrobbing) {
			mStartThrobTime = 0;
			throb(false);
		}
	}
	
    @Override
    public void commandExecuted(ConnectionController connection, IDebugCommand<?> command) {
        super.commandExecuted(connection, command);
        updateThrobbing();
    }
    
    /**
     * Cancels the animation task before the base cleanup, so the Throbber does not keep changing
     * the icon of a disposed action.
     */
    @Override
    public void dispose() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        super.dispose();
    }

}
