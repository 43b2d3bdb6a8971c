/*
 * Closes the current debugger connection when triggered. It does nothing if there is no current
 * connection.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;

/**
 * Application UI implementation class used to disconnect the current
 * {@link com.belbelio.debugger.control.ConnectionController}.
 */
public class DisconnectAction extends AbstractDebugAction
{
    public DisconnectAction()
    {
        super(DisconnectAction_LS.DISCONNECT, DebuggerPlugin.getImageDescriptor("DebuggerDisconnect.png")); //$NON-NLS-1$
        // Unlike the working-directory action, INCONSISTENT is included here, so disconnecting
        // stays possible while the controller is in that state.
        setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                      ControllerStatePermissions.PermissionState.INCONSISTENT,
                      ControllerStatePermissions.PermissionState.EXIT_CONNECTION,
                      ControllerStatePermissions.PermissionState.EXIT_APPLICATION);
    }

    @Override
    public void run()
    {
        try {
            // getConnection throws NoConnection when no controller is current. The catch below
            // turns that case into no action.
            getConnection().closeConnection(false);
        } catch (NoConnection e) {
        }
    }

}
