package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action to reset all the context view contexts to selections (synced).
 * 
 */
public class ContextResetAction extends Action {
    
    /**
     * Create the context reset action.
     */
    public ContextResetAction() {
        super(ContextResetAction_LS.TITLE, SharedImages.getImageDescriptor("IMG_ELCL_SYNCED")); //$NON-NLS-1$
    }

    /**
     * Show a confirmation dialog box before performing context reset.
     *  
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // The reset runs only when confirm() returns true, either by acceptance or because the
        // dialog preference is off.
        if (confirm())
            UXContextManager.getInstance().resetViewContexts();
    }

    /**
     * Show a confirmation dialog box.
     * 
     * @return true if confirmed
     */
    public static boolean confirm() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
        DebuggerPlugin plugin = DebuggerPlugin.getInstance();
        // Without a plugin instance there is no preference store, so this counts as not confirmed
        // and nothing is reset.
        if (plugin == null)
            return false;
        
        // Once the user has ticked the toggle, the preference is false and the reset goes ahead
        // without a dialog.
        if (!plugin.getPreferenceStore().getBoolean("debugger.shows.context.dialog.preference")) //$NON-NLS-1$
            return true;
        
        String[] buttonList = { ContextResetAction_LS.CONTEXT_RESET_ACTION,
                                ContextResetAction_LS.CANCEL };
        // Button 0 is the reset and button 1 is cancel. The default index of 1 makes cancel the
        // default button, and the toggle starts unticked.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell,
                ContextResetAction_LS.TITLE,
                SharedImages.getImage("IMG_ELCL_SYNCED"), //$NON-NLS-1$
                ContextResetAction_LS.CONTEXT_RESET_MESSAGE,
                MessageDialog.WARNING, buttonList, 1,
                ContextResetAction_LS.DO_NOT_SHOW_CONTEXT_AGAIN, false);
        
        int retVal = dialog.open();

        // Return codes of 0x100 and above are taken as acceptance of the reset.
        if (retVal >= 0x100) {
            // The toggle is stored only on acceptance, so cancelling with the box ticked still
            // shows the dialog next time.
            if (dialog.getToggleState()) {
                plugin.getPreferenceStore().setValue("debugger.shows.context.dialog.preference", false); //$NON-NLS-1$
            }
            return true;
        }
        return false;
    }

    /**
     * Dispose method.
     */
    public void dispose() {
    }
}
