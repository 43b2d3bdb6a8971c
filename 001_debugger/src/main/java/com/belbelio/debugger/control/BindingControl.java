/*
 * Keeps the workbench context CONTEXT_ID active while the current connection exists and is not
 * closed. The connection manager reports current-connection changes, and each connection created
 * afterwards reports its controller state changes; both paths end in switchContext. The actual
 * activation and deactivation run later on the display thread through asyncExec. mLock and
 * mActivationPending let a deactivation requested while an activation is still queued be queued
 * too, so it is not dropped.
 */
package com.belbelio.debugger.control;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/** Activates the debugger context while the current connection is open
 * and deactivates it otherwise.
 */
public class BindingControl implements IConnectionListener, IControllerStateChangeListener {

    public static final String CONTEXT_ID = "com.belbelio.debugger.ux.context"; //$NON-NLS-1$
    
    private ConnectionManager mConnectionManager;

    /**
     * Set and cleared only inside runnables on the display thread, while holding mLock.
     */
    volatile IContextActivation mActiveContext;

    Object mLock = new Object();

    /**
     * True while an activation runnable is queued but has not yet run. Guarded by mLock.
     */
    boolean mActivationPending;
    
    
    public BindingControl(ConnectionManager connectionManager) {
        mConnectionManager = connectionManager;
        // Only connections created after this call get a state listener, through
        // connectionCreated.
        mConnectionManager.addConnectionListener(this);
    }

    public void connectionCreated(ConnectionController connection) {
        connection.getState().addControllerStateChangeListener(this);
    }
    
    public void connectionDisposed(ConnectionController connection) {
        connection.getState().removeControllerStateChangeListener(this);
    }
    
    public void currentConnectionChanged(ConnectionController oldConnection, ConnectionController newConnection) {
        switchContext(newConnection);
    }
    
    public void connectionModified(ConnectionController connection) {
        // ignore
    }

    
    public void controllerStateChanged(ControllerState state) {
        ConnectionController currentConnection = mConnectionManager.getCurrentConnection();
        if (currentConnection == null) {
            // no context yet..
            return;
        }
        
        // State changes of connections that are not current are ignored.
        if (state.getController() != currentConnection) {
            return;
        }
        
        switchContext(state.getController());
    }
    
    private void switchContext(ConnectionController connection) {
        if (connection == null) {
            deactivateContext();
        } else if (connection.getState().isClosed()) {
            deactivateContext();
        } else {
            activateContext();
        }
    }
    
    private void deactivateContext() {
        synchronized (mLock) {
            // Example: activation is queued, then the connection closes. mActiveContext is still
            // null but mActivationPending is true, so a deactivation is queued as well. asyncExec
            // runs the two in order, activating first and then deactivating.
            if (mActiveContext != null || mActivationPending) {
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        IContextService service = PlatformUI.getWorkbench().getService(IContextService.class);
                        synchronized (mLock) {
                            if (mActiveContext != null) {
                                service.deactivateContext(mActiveContext);
                                mActiveContext = null;
                            }
                        }
                    }
                });
            }
        }
    }
    
    private void activateContext() {
        synchronized (mLock) {
            // If an activation is already pending, another runnable is queued; when it runs, it
            // finds the context set and does nothing.
            if (mActiveContext == null) {
                mActivationPending = true;
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        IContextService service = PlatformUI.getWorkbench().getService(IContextService.class);
                        synchronized (mLock) {
                            // Cleared under the lock together with the activation, so
                            // deactivateContext sees either a pending activation or an active
                            // context.
                            mActivationPending = false;
                            if (mActiveContext == null) {
                                mActiveContext = service.activateContext(CONTEXT_ID);
                            }
                        }
                    }
                });
            }
        }
    }
    
    
}
