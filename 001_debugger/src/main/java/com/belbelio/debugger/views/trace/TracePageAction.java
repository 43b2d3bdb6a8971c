/*
 * Implements one navigation button of the trace page as a JFace action whose behaviour is picked
 * by its button type. The constructor subscribes it to the page anchor's connection controller and
 * sets its first enabled state. Connect, disconnect and execution-state events then re-check
 * whether trace can be read, while checkEnablement also weighs the position in the trace results,
 * the frozen state and the active tab. Pressing the button forwards to the matching page
 * navigation call, and dispose must be called to unsubscribe from the controller.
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
import com.belbelio.debugger.trace.AbstractTraceCommand;
import com.belbelio.debugger.trace.IndexPresentationType;
import com.belbelio.debugger.trace.TraceResults;

import org.eclipse.jface.action.Action;

/**
 * Navigation button of the trace page; enabled only while trace can be read.
 */
public class TracePageAction extends Action
    implements IConnectEventListener, IDisconnectEventListener, IExecutionStateChangedEventListener
{
    public TracePageAction(TracePage page, TraceButtonType type) {
        super(type.getTitle(), DebuggerPlugin.getImageDescriptor(type.getImageName()));
        mPage = page;
        mType = type;
        // With no controller at construction, no listener is registered, and the action changes
        // state only through checkEnablement.
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null) {
            controller.addDebuggerEventListener(this);
        }
        setToolTipText(mType.getTooltipText());
        checkEnablement();
    }

    /**
     * Trace is usable only if a controller exists, its permissions allow reading trace, and a
     * trace capture exists for the page anchor; each test returns false early.
     */
    private boolean checkForTrace() {
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller == null)
            return false;
        if (!controller.getPermissions().canReadTrace())
            return false;
        
        return AbstractTraceCommand.getTraceCapture(mPage.getAnchor()) != null;
    }
    
    @Override
    public void run() {
        
        switch (mType) {
        case HOME:
            mPage.home();
            break;
        case PAGE_BACK:
            mPage.changeInstructionBase(false);
            break;
        case PAGE_FORWARD:
            mPage.changeInstructionBase(true);
            break;
        case END:
            mPage.end();
            break;
        // Any other button type does nothing when run.
        default:
            break;
        }
    }

    /**
     * @see com.belbelio.debugger.api.events.IDebuggerEventListener#getPriority()
     */
    @Override
    public IDebuggerEventListener.Priority getPriority() {
        return IDebuggerEventListener.Priority.UI;
    }

    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event) {
        // Events re-apply only the trace-availability test; the buffer position, frozen and tab
        // conditions of checkEnablement are not evaluated here.
        setEnabled(checkForTrace());
    }

    @Override
    public void observeEvent(ConnectionController controller, ConnectEvent event) {
        setEnabled(checkForTrace());
    }

    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event) {
        // Do nothing
    }

    @Override
    public void observeEvent(ConnectionController controller, DisconnectEvent event) {
        setEnabled(checkForTrace());
    }
    
    /**
     * Enable or disable the button.
     */
    public void checkEnablement() {
        boolean enable = false;
        
        TraceResults results = mPage.getTraceResults();
        // With no results or an empty filtered record list, every button stays disabled.
        if (results != null && !results.getFilteredRecords().isEmpty())  {
            switch (mType) {
            case HOME:
                // HOME stays enabled at the buffer start while the index presentation is not
                // START, e.g. beginning of buffer with presentation END still enables it; END
                // mirrors this with the buffer end and END presentation.
                enable = !results.atBeginingOfBuffer() || results.getIndexPresentationType() != IndexPresentationType.START;
                break;
            case PAGE_BACK:
                enable = !results.atBeginingOfBuffer();
                break;
            case PAGE_FORWARD:
                enable = !results.atEndOfBuffer();
                break;
            case END:
                enable = !results.atEndOfBuffer() || results.getIndexPresentationType() != IndexPresentationType.END;
                break;
            default:
                break;
            }
        }
        
        // The per-type result is further gated by trace availability, the page not being frozen
        // and the trace tab being shown.
        setEnabled(enable && checkForTrace() && !mPage.isFrozen() && mPage.isOnTraceTab());        
    }
    
    /**
     * Builds one action per button type in enum declaration order; each registers itself with the
     * controller, so each needs dispose.
     */
    public static TracePageAction[] createAllActions(TracePage page) {
        TraceButtonType[] types = TraceButtonType.values();
        TracePageAction[] actions = new TracePageAction[types.length];
        int ix = 0;
        for (TraceButtonType type : types) {
            actions[ix++] = new TracePageAction(page, type);
        }
        return actions;
    }
        
    /**
     * This method should be called to remove listeners attached to the
     * controller. Therefore a controller does not keep references to
     * anything related to this object that might lead to memory leaks.
     */
    public void dispose() {
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null) {
            controller.removeDebuggerEventListener(this);
        }
    }
    
    
    /** The page, never null */
    private TracePage mPage;
    
    /** The type, never null */
    private TraceButtonType mType;
}
