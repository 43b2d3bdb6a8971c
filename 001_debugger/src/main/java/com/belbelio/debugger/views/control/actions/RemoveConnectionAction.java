/*
 * Debug action that asks the shared ConnectionManager to remove its current connection, with its
 * label from RemoveConnectionAction_LS and separate enabled and disabled icons.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.plugin.DebuggerPlugin;

/**
 * Action that removes the current connection.
 */

public class RemoveConnectionAction extends AbstractDebugAction
{   
    /**
     * constructor
     */
    public RemoveConnectionAction() 
    {
        super(RemoveConnectionAction_LS.REMOVE_CONNECTION, DebuggerPlugin.getImageDescriptor("Remove.gif")); //$NON-NLS-1$
        // Only the CLOSED and DISCONNECTING permission states are handed to setEnablement, so
        // these two states alone govern when the action can be used.
        setEnablement(ControllerStatePermissions.PermissionState.CLOSED,
                ControllerStatePermissions.PermissionState.DISCONNECTING);
        setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveDisabled.gif")); //$NON-NLS-1$
    }

    @Override
    public void run() 
    {
        ConnectionManager.getInstance().removeCurrentConnection();
    }
}
