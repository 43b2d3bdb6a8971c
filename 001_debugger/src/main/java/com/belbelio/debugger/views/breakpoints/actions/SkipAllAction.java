package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

import org.eclipse.jface.action.Action;

/**
 * The SkipAllAction is the tool bar action that causes all breakpoints (and tracepoints) to be ignored.
 */
public class SkipAllAction extends Action
        implements IThreadModelListener
{
    /** The controller. */
    private ConnectionController mConnectionState;

    /** The breakpoint controller */
    private BreakpointController mBreakpointController;

    /**
     * Constructs a <code>SkipAllAction</code>.
     *
     * @param cmConnectionStateodel the connectionState.
     * @param manager the breakpoint manager.
     */
    public SkipAllAction(ConnectionController cmConnectionStateodel, BreakpointController manager)
    {
        // As an AS_CHECK_BOX action, JFace toggles the checked state before run(), so isChecked()
        // there is the state being requested.
        super(SkipAllAction_LS.TITLE, Action.AS_CHECK_BOX);
        setImageDescriptor(DebuggerPlugin.getImageDescriptor("BreakpointSlash.png")); //$NON-NLS-1$
        mConnectionState = cmConnectionStateodel;
        mBreakpointController = manager;
        if (mConnectionState != null)
        {
            // dispose() removes this listener again. Until then the thread model holds this
            // action.
            mConnectionState.getThreadModel().addThreadModelListener(this);
        }
        updateEnablement();
    }

    /**
     * <p>Runs the action by skipping all breakpoints.</p>
     *
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run()
    {
        boolean enabled = isChecked();
        // A false result means the breakpoint controller rejected the change. Flipping the box
        // back keeps it matching the model.
        if (!mBreakpointController.skipAllBreakpoints(enabled))
        {
            // The model rejected the change. Put back the skip-all state.
            setChecked(!enabled);
        }
    }

    private void updateEnablement()
    {
        if (mConnectionState == null)
        {
            setEnabled(false);
        }
        else
        {
            // Enabled only while the connection permits current-thread updates. With no connection
            // the action stays disabled.
            setEnabled(mConnectionState.getPermissions().canUpdateCurrentThread());
        }
    }

    /**
     * Dispose resources allocated by the action.
     */
    public void dispose()
    {
        if (mConnectionState != null)
        {
            mConnectionState.getThreadModel().removeThreadModelListener(this);
        }
    }

    /**
     * Enablement is recomputed for events from any controller, not only mConnectionState.
     */
    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads)
    {
        updateEnablement();
    }

    @Override
    public void threadModelChanged(ConnectionController controller, IWorkManager manager)
    {
        updateEnablement();
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread thread)
    {
        updateEnablement();
    }

    @Override
    public void currentStackElementChanged(ConnectionController controller, UXThread thread)
    {
        // unused
    }
}
