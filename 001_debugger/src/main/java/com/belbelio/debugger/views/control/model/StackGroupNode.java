/*
 * Groups a thread's stack frames. Its children come from ContextNode.fetchStackNodes for the
 * thread returned by getContext. Selecting it makes that thread's connection current and sets the
 * commands to the thread's execution context at stack level 0. It counts as current only for the
 * current thread on the current connection.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;

public class StackGroupNode extends BaseStackNode
{
    public StackGroupNode(IControlNode parent)
    {
        super(parent, StackGroupNode_LS.STACKNODE, DebuggerPlugin.getOverlayImage("StackFrame.gif", Overlay.EXPAND_SE), NodeType.StackGroupNode); //$NON-NLS-1$
    }

    public StackGroupNode(IControlNode parent, String label)
    {
        super(parent, label, DebuggerPlugin.getOverlayImage("StackFrame.gif", Overlay.EXPAND_SE), NodeType.StackGroupNode); //$NON-NLS-1$
    }

    @Override
    public String toString()
    {
        return "Stack:" + getContext(); //$NON-NLS-1$
    }

    @Override
    public void fetchChildren() throws Exception
    {
        ContextNode.fetchStackNodes(this, getContext());
    }

    @Override
    public boolean isCurrent()
    {
        // Disposed nodes are never current, and this check runs before getContext is used.
        if (isDisposed())
            return false;

        if (!getContext().isCurrentThread())
            return false;

        if (getController() != ConnectionManager.getInstance().getCurrentConnection())
            return false;

        return true;
    }

    @Override
    public boolean hasChildren()
    {
        // Always true, even before fetchChildren has run.
        return true;
    }

    @Override
    public void select()
    {
        // Context selection
        UXThread thread = getContext();
        ConnectionController controller = getController();

        // The connection is switched only if it differs from the current one.
        if (ConnectionManager.getInstance().getCurrentConnection() != controller)
            ConnectionManager.getInstance().setCurrentConnection(controller, false);

        Commands commands = controller.commands();

        // The execution context is set first, then the stack level is reset to 0.
        commands.setCurrentExecutionContext(thread.getExecutionContext());
        commands.setCurrentStackLevel(0);

    }
}
