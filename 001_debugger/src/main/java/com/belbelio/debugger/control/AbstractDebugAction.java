/*
 * Keeps a JFace action's enabled state in step with the debugger connection. Each constructor
 * registers the action with ConnectionManager, with every existing connection's controller state
 * and command queue, and with the current connection's thread model. Events from these schedule
 * updateEnablement on the UI thread after a 250 ms delay. updateEnablement tests, in order:
 * disposal, the always-enabled marker, a current connection, the queue rule, and the connection's
 * permission state. Only then does isThreadEnabled match the current thread's execution status
 * against the states that subclasses set through setEnablement and setExecutionStateEnablement.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.control.ControllerStatePermissions.PermissionState;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Abstract debug action, which implements standard running 
 * action semantics.  This class should be used with the {@link ConnectionManager}
 * class, and then optionally registering listeners - it's a good idea to make sure 
 * all debug actions follow the same basic metaphor in terms of enablement.
 * 
 */
public abstract class AbstractDebugAction extends Action implements IConnectionListener, IControllerStateChangeListener, ICommandListener, IThreadModelListener {
    /**
     * When true, each enablement decision is printed to standard output.
     */
    protected boolean DEBUG = false;

    /**
     * updateEnablement compares mEnablement to this null by identity, so only a null array skips
     * every other check and enables the action.
     */
    protected static final PermissionState[] ALWAYS_ENABLED = null;
    /**
     * Every permission state, for subclasses to pass to setEnablement; a current connection is
     * still required, because getConnection throws without one.
     */
    protected static final PermissionState[] ALL_STATES = PermissionState.values();

    //--------------------------------------------------------------------------
    // Instance data
    private boolean mDisabledWhenQueueNonEmpty = false;
    /**
     * A fresh action therefore starts always enabled until a subclass calls setEnablement.
     */
    private PermissionState[] mEnablement = ALWAYS_ENABLED;
    /**
     * Null means no execution-state requirement, and isThreadEnabled then returns true.
     */
    private ExecutionState[] mExecutionState = null;
    /**
     * Volatile because it can be set from any thread and is read during updates.
     */
    private volatile boolean mEnabledDuringSemihosting = false;
    
    private String mUpdateKey = Task.getNextUniqueKey();
    /**
     * One runnable is reused for every scheduled update of this action, together with mUpdateKey.
     */
    private UpdateEnablementRunnable mUpdateRunnable = new UpdateEnablementRunnable();
    /**
     * Volatile because dispose may run on another thread while an update is still queued for the
     * UI thread.
     */
    private volatile boolean mIsDisposed = false;
    
    /**
     * isThreadEnabled matches each value against the current thread's execution status. UNKNOWN
     * and NULL both match a thread that has no status, and NULL also matches when there is no
     * current thread.
     */
    public enum ExecutionState {
        RUNNING,
        STOPPED,
        TERMINATED,
        RESET,
        POWERDOWN,
        UNKNOWN,
        NULL;
    }

    //--------------------------------------------------------------------------
    //  Constructors
    
    public AbstractDebugAction() {
        super();
        // Every constructor calls initialize after super, so listener registration does not depend
        // on which constructor a subclass uses.
        initialize();
    }

    public AbstractDebugAction(String text, ImageDescriptor image) {
        super(text,image);
        initialize();

    }

    public AbstractDebugAction(String text, int style) {
        super(text,style);
        initialize();

    }

    public AbstractDebugAction(String text) {
        super(text);
        initialize();
    }


    //--------------------------------------------------------------------------
    // 
    
    protected void setExecutionStateEnablement(ExecutionState... executionStates) {
        // The varargs array is stored as given. Calling it with no arguments stores an empty
        // array, which disables the action once the permission test passes: with a thread, no case
        // matches; without one, no NULL entry is found.
        mExecutionState = executionStates;
        // Runs on the calling thread, not through the delayed UI-thread path.
        updateEnablement();
        
    }
    protected void setEnablement(PermissionState... enablement) {
        // Any non-null array, including ALL_STATES, makes the action depend on a current
        // connection and its permission state.
        mEnablement = enablement;
        updateEnablement();
    }


    /**
     * Sets whether or not this action should be disabled if the command queue is 
     * non-empty, defaults to <code>false</code>
     */
    public void setDisabledWhenQueueNonEmpty(boolean disabledWhenQueueNonEmpty) {
        // Takes effect only at the next updateEnablement, because this setter does not call it.
        mDisabledWhenQueueNonEmpty = disabledWhenQueueNonEmpty;
    }

    public boolean isDisabledWhenQueueNonEmpty() {
        return mDisabledWhenQueueNonEmpty;
        
    }

    private void initialize() {
        ConnectionManager cm = ConnectionManager.getInstance();
        cm.addConnectionListener(this);

        // Registers with connections that already exist; connectionCreated adds the same listeners
        // to later ones.
        for (ConnectionController controller : cm.getAllConnections()) {
            ControllerState cs = controller.getState();
            cs.addControllerStateChangeListener(this);
            controller.addCommandListener(this);
        }
        
        // Only the current connection's thread model is listened to; currentConnectionChanged
        // moves this listener when the current connection changes.
        ConnectionController current = cm.getCurrentConnection();
        if (current != null) {
            current.getThreadModel().addThreadModelListener(this);
        }
        
        // Runs before the subclass constructor body, so mEnablement is still ALWAYS_ENABLED here
        // and the action starts enabled.
        updateEnablement();
    }
    
    public void dispose() {
        // Set first, so an update still queued on the UI thread returns without touching the
        // enabled state.
        mIsDisposed = true;
        ConnectionManager cm = ConnectionManager.getInstance();
        cm.removeConnectionListener(this);
        for (ConnectionController controller : cm.getAllConnections()) {
            ControllerState cs = controller.getState();
            cs.removeControllerStateChangeListener(this);
            controller.removeCommandListener(this);
        }
        
    }
    
    /**
     * Returns the current connection to use with this action
     * @return the current connection to use
     * @throws NoConnection if there is no current connection
     */
    protected ConnectionController getConnection() throws NoConnection {
        ConnectionManager connections = ConnectionManager.getInstance();
        ConnectionController controller = connections.getCurrentConnection();
        // Throwing the checked NoConnection makes callers deal with a missing connection, for
        // example through showNoConnectionError.
        if (controller == null) {
            throw new NoConnection();
        }
        
        return controller;
    }

    /**
     * Returns the current execution context to use with this action
     * @return the current thread of the current connection
     * @throws NoConnection
     */
    protected UXThread getExecutionContext() throws NoConnection {
        // The returned thread can be null; isThreadEnabled treats that case separately.
        return getConnection().getThreadModel().getCurrentThread();
    }
    
    protected boolean isConnected() {
        ConnectionManager connections = ConnectionManager.getInstance();
        // Asks the manager directly and does not depend on the enabled state of this action.
        return connections.isCurrentConnectionActive();
    }
     

    
    //--------------------------------------------------------------------------
    // IControllerStateChangeListener
    
    public void controllerStateChanged(ControllerState state) {
        // State changes can arrive off the UI thread, so the update is deferred to it.
        updateEnablementOnUIThread();
    }

    
    //--------------------------------------------------------------------------
    //  IConnectionListener

    public void currentConnectionChanged(ConnectionController oldConnection,ConnectionController newConnection) {
        // Moves the thread-model listener so that only the current connection's thread events
        // trigger updates.
        if (oldConnection != null) {
            oldConnection.getThreadModel().removeThreadModelListener(this);
        }
        if (newConnection != null) {
            newConnection.getThreadModel().addThreadModelListener(this);
        }
        
        updateEnablementOnUIThread();
    }
    
    private void updateEnablementOnUIThread() {
        // Delays by 250 ms and passes this action's key with its shared runnable.
        UITask.scheduleOnUIThread(mUpdateRunnable, mUpdateKey, 250, TimeUnit.MILLISECONDS);
    }
    
    public void connectionModified(ConnectionController connection) {
    }
    

    /** 
     * Shows the no connection error
     * @param actionName - the name of the action to put in the error message
     */
    protected void showNoConnectionError(String actionName) {
        // The action name is passed as the first MessageFormat argument of the localized message.
        DebuggerPlugin.showError(
            ConnectionManager_LS.NO_CONNECTION_TITLE, 
            MessageFormat.format(
                    ConnectionManager_LS.NO_CONNECTION_MESSAGE, actionName), 
                    null, 
                    false);
    }

    //--------------------------------------------------------------------------
    // IConnectionListener
    public void connectionCreated(ConnectionController connection) {
        // A new connection gets the state and command listeners; its thread model is listened to
        // only once it becomes current.
        ControllerState cs = connection.getState();
        cs.addControllerStateChangeListener(this);
        connection.addCommandListener(this);
    }

    public void connectionDisposed(ConnectionController connection) {
        // Mirrors connectionCreated, so a disposed connection no longer triggers updates.
        ControllerState cs = connection.getState();
        cs.removeControllerStateChangeListener(this);
        connection.removeCommandListener(this);
    }

    /**
     * Updates the enablement based on the connection state, the command queue
     * and the execution state of the current thread. Without a connection the
     * action is disabled.
     */
    protected void updateEnablement() {
        // A runnable queued before dispose may still run, and this return keeps it from changing
        // the enablement.
        if (mIsDisposed) {
            return;
        }
        
        // This is an identity test against null; an empty array does not count as always enabled.
        if (mEnablement == ALWAYS_ENABLED) {
            setEnabled(true);
            
            if (DEBUG) {
                System.out.println(AbstractDebugAction.class.getSimpleName() + ".updateEnablement(): always enabled");
            }
            return;
        }
        
        try {
            
            // Throws NoConnection when there is no current connection, and the catch below then
            // disables the action.
            ConnectionController connection = getConnection();
            
            // The queue rule is checked before permissions and applies only when
            // setDisabledWhenQueueNonEmpty(true) was called.
            if (mDisabledWhenQueueNonEmpty && connection.getNumberOfQueuedCommands() > 0) {                    
                setEnabled(false);
                if (DEBUG) {
                    System.out.println(AbstractDebugAction.class.getSimpleName() + ".updateEnablement(): disabled due to non-empty queue");
                }
                return;
            }

            // The thread test runs only after the permission test passes; both must pass for the
            // action to be enabled.
            if (connection.getPermissions().isStateIn(mEnablement)) {
                setEnabled(isThreadEnabled(connection));
            } else {
                if (DEBUG) {
                    System.out.println(AbstractDebugAction.class.getSimpleName() + ".updateEnablement(): disabled due to connection state: " + connection.getState());
                }
                
                setEnabled(false);
            }
            
        } catch (NoConnection nc) {
            if (DEBUG) {
                System.out.println(AbstractDebugAction.class.getSimpleName() + ".updateEnablement(): disabled because there is no connection");
            }

            setEnabled(false);
        }
    }

    private boolean isThreadEnabled(ConnectionController connection) {
        // cState is used only in debug output.
        ControllerState cState = connection.getState();
        
        // Example: with {STOPPED, NULL}, a stopped current thread enables the action, a running
        // one disables it, and no current thread enables it through NULL.
        if (mExecutionState != null) {
            // Check that the requested state is satisfied 
            UXThread thread = connection.getThreadModel().getCurrentThread();
            
            if (thread != null) {
                // A semihosting thread disables the action before its status is looked at, unless
                // setEnabledDuringSemihosting(true) was called.
                if (thread.isSemihosting() && !isEnabledDuringSemihosting()) {
                    if (DEBUG) {
                        System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): disabled due semihosting state: " + cState);
                    }
                    
                    return false;
                }

                IExecutionStatus es = thread.getExecutionStatus();
                
                // The first listed state that matches enables the action; if none matches, the
                // loop ends in false.
                for (ExecutionState executionState : mExecutionState) {
                    switch (executionState) {
                    case RUNNING:
                        if (es != null && es.isRunning()) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }
                            
                            return true;
                        }
                        break;
                        
                    case STOPPED:
                        if (es != null && es.isStopped()) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }

                            return true;
                        }
                        break;
                        
                    case RESET:
                        if (es != null && es.isHeldInReset()) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }
                            return true;
                        }
                        break;
                        
                    case POWERDOWN:
                        if (es != null && es.isPoweredDown()) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }

                            return true;
                        }
                        break;
                        
                    case TERMINATED:
                        if (es != null && es.isTerminated()) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }

                            return true;
                        }
                        break;
                        
                    // Both values match a thread whose status is null. This is the last case, so a
                    // failed test simply continues the loop.
                    case UNKNOWN:
                    case NULL:
                        if (es == null) {
                            if (DEBUG) {
                                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled: " + cState);
                            }

                            return true;
                        }
                    }
                }
                
                if (DEBUG) {
                    System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): disabled, incorrect execution state: " + cState + " (" + es + ")");
                }

                return false;
            }
            
            // Without a current thread, only NULL in the list enables the action; UNKNOWN does
            // not.
            for (ExecutionState executionState : mExecutionState)  {
                if (executionState == ExecutionState.NULL) {
                    if (DEBUG) {
                        System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled - no execution state required: " + cState);
                    }
                    return true;
                }
            }
                        
            if (DEBUG) {
                System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): disabled, no thread: " + cState);
            }
            
            return false;
        }
        if (DEBUG) {
            System.out.println(AbstractDebugAction.class.getSimpleName() + ".isThreadEnabled(): enabled - no execution state required: " + cState);
        }
        // Reached only when no execution states were set.
        return true;
    }
    
    
    //--------------------------------------------------------------------------
    // Execution state stuff
    
    public void setEnabledDuringSemihosting(boolean enabledDuringSemihosting) {
        mEnabledDuringSemihosting = enabledDuringSemihosting;
        // Re-evaluates immediately on the calling thread.
        updateEnablement();
    }
    
    public boolean isEnabledDuringSemihosting() {
        return mEnabledDuringSemihosting;
        
    }

    //--------------------------------------------------------------------------
    //  ICommandListener
    public void commandAboutToBeExecuted(ConnectionController connection,IDebugCommand<?> command) {
        // Each queued or finished command changes the queue length, which matters when
        // disabledWhenQueueNonEmpty is set.
        updateEnablementOnUIThread();
    }
    public void commandExecuted(ConnectionController connection,IDebugCommand<?> command) {
        updateEnablementOnUIThread();
    }
    
    //--------------------------------------------------------------------------
    // IThreadModelListener

    public void currentStackElementChanged(ConnectionController connection, UXThread currentThread) {}
    /**
     * A new current thread can have a different execution status or semihosting flag.
     */
    public void currentThreadChanged(ConnectionController connection, UXThread currentThread) {updateEnablementOnUIThread();}
    public void threadModelChanged(ConnectionController connection, IWorkManager mgr) {updateEnablementOnUIThread();}
    public void threadsChanged(ConnectionController connection, UXThread[] threads) {}
    
    //--------------------------------------------------------------------------
    // UpdateEnablementRunnable
    class UpdateEnablementRunnable implements Runnable {
        /**
         * Runs on the UI thread through UITask.
         */
        public void run() {
            updateEnablement();
        }
    }

}
