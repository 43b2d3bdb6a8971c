/*
 * Menu or toolbar action that asks its trace panel to export a trace report, and keeps itself
 * enabled only while the panel's controller is connected and has at least one trace capture. It
 * registers with that controller's event listeners when constructed and recomputes its enabled
 * state on connect, disconnect and execution state events. Calling dispose removes the
 * registration.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.core.interfaces.events.ConnectEvent;
import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debugger.api.events.IConnectEventListener;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Allow the user to export a trace report.
 *
 */
public class ExportAction extends Action implements IConnectEventListener, IDisconnectEventListener, IExecutionStateChangedEventListener
{
    /**
     * Panel that supplies the connection controller and performs the export.
     */
    private TracePanel mPanel;

    /**
     * Constructor.
     *
     * @param panel the panel that owns this action
     */
    public ExportAction(TracePanel panel)
    {
        super(ExportAction_LS.EXPORT_TRACE_REPORT, DebuggerPlugin.getImageDescriptor("Export.gif")); //$NON-NLS-1$
        mPanel = panel;

        ConnectionController cc = mPanel.getController();
        // If the panel has no controller yet, no listener is added and the enabled state set below
        // is never refreshed by events.
        if (cc != null)
        {
            cc.addDebuggerEventListener(this);
        }

        // Sets the initial state because the events only update it on later changes.
        setEnabled(checkForTrace());
    }

    /*
     * Check for trace.
     *
     * @returns whether we need to enable this
     */
    private boolean checkForTrace()
    {
        ConnectionController cc = mPanel.getController();
        // No controller or not connected means disabled; connected with an empty capture list also
        // means disabled.
        if ((cc != null) && cc.isConnected())
        {
            return !cc.getAllTraceCaptures().isEmpty();
        }

        return false;
    }

    /*
     * Action to generate a report.
     *
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run()
    {
        // The export itself is done entirely by the panel.
        mPanel.exportReport();
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.api.events.IDebuggerEventListener#getPriority()
     */
    @Override
    public com.belbelio.debugger.api.events.IDebuggerEventListener.Priority getPriority()
    {
        // Reports UI priority to the controller's event dispatch.
        return IDebuggerEventListener.Priority.UI;
    }

	/*
	 * (non-Javadoc)
	 * @see com.belbelio.debugger.api.events.IExecutionStateChangedEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent)
	 */
	@Override
	public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event)
	{
        // The enabled state is recomputed on each execution state change, as on connect and
        // disconnect.
        setEnabled(checkForTrace());
	}

	/*
	 * (non-Javadoc)
	 * @see com.belbelio.debugger.api.events.IConnectEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debug.core.interfaces.events.ConnectEvent)
	 */
	@Override
	public void observeEvent(ConnectionController controller, ConnectEvent event)
	{
        setEnabled(checkForTrace());
	}

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.api.events.IUpdateEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debugger.api.events.UpdateEvent)
     */
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
    	// No implementation required
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.belbelio.debugger.api.events.IDisconnectEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debug.core.interfaces.events.DisconnectEvent)
	 */
	@Override
	public void observeEvent(ConnectionController controller, DisconnectEvent event)
	{
        setEnabled(checkForTrace());
	}
	
    /**
     * Make sure we remove our listener from the controller.
     */
    public void dispose()
    {
        // Deregistration uses whatever controller the panel returns now, so it undoes the
        // constructor's registration only if the panel still returns the same controller.
        ConnectionController cc = mPanel.getController();
        if (cc != null)
        {
            cc.removeDebuggerEventListener(this);
        }
    }
}
