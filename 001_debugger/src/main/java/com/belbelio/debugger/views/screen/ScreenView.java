/*
 * Screen view whose construction is handed entirely to DebuggerPagedView, with ScreenPage as the
 * page class, and which ties each view instance to its saved settings. ScreenParameters.saveState
 * stores its XML under this view's secondary id, or under the ID string when there is none.
 */
package com.belbelio.debugger.views.screen;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPagedView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

/**
 * Renders a display of the screen based on the user-set format and colour type.  
 */
@SuppressWarnings("nls")
public class ScreenView extends DebuggerPagedView
{
    public static final String ID = "debugger.view.ScreenView";

    /**
     * Default constructor.
     */
    public ScreenView()
    {
        super(ScreenView_LS.DEFAULT_MSG, ScreenPage.class, "com.belbelio.debugger.ux.screen");
    }

    @Override
    public void dispose()
    {
        // The check keeps saved entries when the whole workbench shuts down, so only closing this
        // view alone discards them.
        if (!PlatformUI.getWorkbench().isClosing())
        {
            try
            {
                // Mark the view session as deleted
                String id = getViewSite().getSecondaryId();
                // An instance without a secondary id stores under the shared ID tag, and that
                // entry is left untouched here.
                if (id != null)
                    ConnectionManager.getInstance().getCurrentConnection().getConfigurationData().setAttribute(id, (String) null);
            }
            catch (CoreException e)
            {
                DebuggerPlugin.log(e);
            }
        }    
        super.dispose();
    }
    
    @Override
    protected String getViewId()
    {
        return ID;
    }

    @Override
    protected String getViewName()
    {
        return ScreenView_LS.NAME;
    }
}
