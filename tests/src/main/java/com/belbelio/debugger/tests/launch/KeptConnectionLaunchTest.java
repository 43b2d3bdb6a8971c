/*
 * Follows a connection's life in the Debug Control view. After L18 is launched, its name appears
 * in the plug-in's savedConnections preference. After disconnect, the closed controller stays in
 * the connection manager. A double-click on its row launches a new controller, and
 * removeCurrentConnection then drops that controller from both the manager and the preference.
 * doubleClick finds the row by walking the workbench shell's widgets for a tree item whose
 * ControllerNode holds the connection.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.control.ControlView;
import com.belbelio.debugger.views.control.model.ControllerNode;

class KeptConnectionLaunchTest
{
    private static String saved()
    {
        // The saved connections come back as one string; the test looks for a name between > and
        // <, as in >L18<.
        return DebuggerPlugin.getInstance().getPreferenceStore().getString("ConnectionManager.savedConnections");
    }

    /** Double-clicks the connection's row in the Debug Control view. */
    private static void doubleClick(ConnectionController connection)
    {
        Display.getDefault().syncExec(() -> {
            try
            {
                // The view is shown first so that its tree exists among the shell's widgets.
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(ControlView.ID);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            TreeItem item = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), connection);
            // The item is selected, then DefaultSelection is fired on its tree, as a double-click
            // does.
            item.getParent().setSelection(item);
            item.getParent().notifyListeners(SWT.DefaultSelection, null);
        });
    }

    private static TreeItem find(Control control, ConnectionController connection)
    {
        // Only a tree's top-level items are checked, not nested ones.
        if (control instanceof Tree)
            for (TreeItem item : ((Tree) control).getItems())
                if (item.getData() instanceof ControllerNode
                        && ((ControllerNode) item.getData()).getController() == connection)
                    return item;
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                if (find(child, connection) != null)
                    return find(child, connection);
        return null;
    }

    @Test
    void keptClosedAfterDisconnectRelaunchedByDoubleClickThenRemoved() throws Exception
    {
        ILaunchConfiguration config = LiveConnection.configure("L18", "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE));
        ConnectionController first = LiveConnection.connect(config);
        assertTrue(saved().contains(">L18<"), saved());

        first.closeConnection(true);
        assertTrue(LiveConnection.await(() -> first.getState().isClosed()));
        // Disconnecting alone leaves the controller listed in the manager.
        assertTrue(ConnectionManager.getInstance().getAllConnections().contains(first));

        doubleClick(first);
        // The wait lasts until the configuration maps to a different controller that is connected,
        // so the double-click made a new one.
        assertTrue(LiveConnection.await(() -> ConnectionManager.getInstance().findControllerByName(config) != first
                && ConnectionManager.getInstance().findControllerByName(config).isConnected()));
        ConnectionController second = ConnectionManager.getInstance().findControllerByName(config);

        second.closeConnection(true);
        assertTrue(LiveConnection.await(() -> second.getState().isClosed()));
        // The assertions that follow show that this removes second, the connection just closed,
        // and its saved entry.
        ConnectionManager.getInstance().removeCurrentConnection();
        assertFalse(ConnectionManager.getInstance().getAllConnections().contains(second));
        assertFalse(saved().contains(">L18<"), saved());
    }
}
