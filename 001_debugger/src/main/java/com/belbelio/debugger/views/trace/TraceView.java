/*
 * Provides the trace view, a paged debugger view whose pages are TracePage instances and whose
 * context type is execution-context oriented. It hands its base class a fixed list of per-view
 * attribute keys. When one instance is closed while the workbench stays open, it clears the
 * settings that the current connection's configuration keeps under that instance's secondary ID.
 * On workbench shutdown those settings are left untouched.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPagedView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

public class TraceView extends DebuggerPagedView
{
    public static final String ID = "debugger.view.TraceView";
    
    @Override
    public void dispose()
    {
        // Skipped during workbench shutdown, so stored settings persist across restarts and only
        // an explicit close of the view discards them.
        if (!PlatformUI.getWorkbench().isClosing())
        {
            try
            {
                String secondaryID = getViewSite().getSecondaryId();
                
                // A null secondary ID, no current connection or no configuration each mean nothing
                // is cleared.
                if (secondaryID != null)
                {
                    ConnectionManager    connections = ConnectionManager.getInstance();
                    ConnectionController connection = connections.getCurrentConnection();
                    
                    if (connection != null)
                    {
                        ConfigurationData configuration = connection.getConfigurationData();
                        
                        if (configuration != null)
                        {
                            // Sets both the entry keyed by the secondary ID and its
                            // export-parameters entry to null. A CoreException from either call is
                            // logged and does not stop super.dispose.
                            configuration.setAttribute(secondaryID, (String)null);
                            configuration.setAttribute(secondaryID + "TRACE_EXPORT_PARAMETERS", (String)null);
                        }
                    }
                }
            }
            catch (CoreException caught)
            {
                DebuggerPlugin.log(caught);
            }
        }
        
        // Runs after the cleanup in every case, since the catch only logs.
        super.dispose();
    }

    
    /**
     * Pages are created as TracePage, and the default message comes from the localized strings
     * loaded by TraceView_LS.
     */
    public            TraceView() { super(TraceView_LS.DEFAULT_MSG, TracePage.class, "com.belbelio.debugger.ux.trace"); setContextType(DebuggerPagedView.ContextType.EXECUTION_CONTEXT_ORIENTED); }
    @Override protected String   getViewId() { return ID; }
    @Override protected String   getViewName() { return TraceView_LS.NAME; }
    @Override protected String[] getPerViewAttributeKeys() { return TRACE_VIEW_ATTRIBUTE_KEYS; }
    
    
    /**
     * Attribute names the base class receives through getPerViewAttributeKeys.
     */
    private static final String[] TRACE_VIEW_ATTRIBUTE_KEYS = {
        "VIEW_LAYOUT",
        "TRACE_DEPTH2",
        "TRACE_FILTERS",
        "TRACE_COLUMNS",
        "SHOW_FUNCTIONS",
        "BUCKET_SIZE",
        "INDEX_PRESENTATION_TYPE",
        "TRACE_EXPORT_FILTERS",
    };
}
