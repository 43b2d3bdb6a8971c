/*
 * Toolbar or menu action that opens the configuration editor for the current debugger connection,
 * with a localized title, icon and tooltip set at construction.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debugger.control.ConfigEditorAdapter;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * Invoke the configuration user interface for the connection (if available).
 */
public class DTSLOptionsAction extends Action
{
    /**
     * Constructor
     */
    public DTSLOptionsAction()
    {
        super(DTSLOptionsAction_LS.DTSLOPTIONSTITLE, DebuggerPlugin.getImageDescriptor("Configure.gif")); //$NON-NLS-1$
        setToolTipText(DTSLOptionsAction_LS.DTSLOPTIONSTOOLTIP);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run()
    {
        // Invoke the configuration options if there are any
        // to be used in this connection
        ConnectionController cc = ConnectionManager.getInstance().getCurrentConnection();
        // With no current connection the action does nothing.
        if (cc != null)
        {
            try
            {
                // Constructing the adapter with the connection and the active window's shell is
                // the whole action; the instance is not kept.
                new ConfigEditorAdapter(cc, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            }
            catch (ConfigEditorAdapter.NoOptionsException e)
            {
                // A connection without configuration options is reported to the user in an
                // information dialog carrying the exception message, while the other failures are
                // only logged.
                DebuggerPlugin.showInfo(DTSLOptionsAction_LS.DTSLOPTIONSERRORTITLE, e.getMessage(), false);
            }
            catch (DTSLException e)
            {
                DebuggerPlugin.log(e);
            }
            catch (CoreException e)
            {
                DebuggerPlugin.log(e);
            }
        }
    }
}
