/*
 * Debug action that relaunches, in debug mode, the launch configuration stored with the current
 * connection, or reports a missing connection through showNoConnectionError; its label comes from
 * ResetConnectionAction_LS.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Action that relaunches the configuration of the current connection.
 */

public class ResetConnectionAction extends AbstractDebugAction
{   
    /**
     * constructor
     */
    public ResetConnectionAction() 
    {
        super(ResetConnectionAction_LS.RESET_CONNECTION, DebuggerPlugin.getImageDescriptor("DebuggerConnect.png")); //$NON-NLS-1$
        // Only the CLOSED permission state is passed, a narrower set than the remove action, which
        // also lists DISCONNECTING.
        setEnablement(ControllerStatePermissions.PermissionState.CLOSED);
    }

    @Override
    public void run()
    {
        ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
        if (connection != null)
        {
            // The configuration data held by the connection supplies the ILaunchConfiguration that
            // DebugUITools then launches in the "debug" mode.
            ILaunchConfiguration configuration = connection.getConfigurationData().getConfig();         
            DebugUITools.launch(configuration, "debug"); //$NON-NLS-1$
        }
        else
        {
            // The action's own localized label is reused when reporting that no connection exists.
            showNoConnectionError(ResetConnectionAction_LS.RESET_CONNECTION);
        }
    }
}
