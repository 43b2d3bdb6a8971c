package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action to clear a Debug Console 
 */
public class ClearConsoleAction extends Action
{
    private IClearable mClearable;

    /**
     * Implemented by the console whose content run() clears.
     */
    public interface IClearable
    {
        void clear();
    }

    /**
     * Create a clear console action
     * @param clearable the console to clear
     */
    public ClearConsoleAction(IClearable clearable)
    {
        mClearable = clearable;
        setToolTipText(ClearConsoleAction_LS.CLEAR_CONSOLE);
    }


    @Override
    public ImageDescriptor getImageDescriptor()
    {
        // The image is looked up by file name on every call rather than held by the action.
        return DebuggerPlugin.getImageDescriptor("ClearConsole.png"); //$NON-NLS-1$
    }
    
    @Override
    public void run()
    {
        mClearable.clear();
    }
}
