/*
 * Toolbar action that pages through an events page in one direction, given by a page action type.
 * It registers with the connection controller as a debugger event listener when built, and
 * unregisters in dispose. It starts disabled. checkEnablement turns it on only when trace data can
 * be read and the pager allows the move, and a disconnect event turns it off.
 */
package com.belbelio.debugger.views.events;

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

public class PageButtonAction
    extends Action
    implements IConnectEventListener, IDisconnectEventListener, IExecutionStateChangedEventListener
{
    private EventsPage mPage;
    
    private PageActionType mType;
    
    /**
     * Title, icon and tooltip all come from the type, so one class serves every direction.
     */
    public PageButtonAction(EventsPage tracePage, PageActionType type)
    {
        super(type.getTitle(),
              DebuggerPlugin.getImageDescriptor(type.getImageName()));
        mPage = tracePage;
        mType = type;
        
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null)
        {
            // This registration must be undone by dispose, or the controller keeps a reference to
            // this action.
            controller.addDebuggerEventListener(this);
        }
        setToolTipText(mType.getTooltipText());
        // Stays disabled until checkEnablement is called with a pager.
        setEnabled(false);
    }
    
    /**
     * True only when a controller exists, it grants trace read permission, and at least one trace
     * capture exists.
     */
    private boolean checkForTrace()
    {
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller == null)
            return false;
        
        if (!controller.getPermissions().canReadTrace())
            return false;
        
        if (controller.getAllTraceCaptures().isEmpty())
            return false;
        
        return true;
    }
    
    @Override
    public void run()
    {
        mPage.page(mType);
    }
    
    @Override
    public IDebuggerEventListener.Priority getPriority()
    {
        // UI priority marks this listener as one that updates UI state.
        return IDebuggerEventListener.Priority.UI;
    }

    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event)
    {
    }

    @Override
    public void observeEvent(ConnectionController controller, ConnectEvent event)
    {
    }

    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
    }

    @Override
    public void observeEvent(ConnectionController controller, DisconnectEvent event)
    {
        // Other events leave the state alone; only a disconnect forces the button off until the
        // next checkEnablement.
        setEnabled(false);
    }
    
    public void checkEnablement(Pager pager)
    {
        // Both conditions must hold, for example trace present but pager refusing PAGE_BACK on the
        // first page leaves it disabled.
        setEnabled(checkForTrace() && pager.isAllowed(mType));
    }

    /**
     * Builds one action per enum constant, in declaration order, so the array length equals the
     * number of constants.
     */
    public static PageButtonAction[] createAllActions(EventsPage page)
    {
        PageButtonAction[] actions = null;
        PageActionType[] types = PageActionType.values();
        actions = new PageButtonAction[types.length];
        int i = 0;
        for (PageActionType type : types)
        {
            actions[i++] = new PageButtonAction(page, type);
        }
        return actions;
    }

    public void dispose()
    {
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null)
        {
            // Looks up the controller again, so a controller that was absent at construction but
            // present now still has removal attempted.
            controller.removeDebuggerEventListener(this);
        }
    }
}
