package com.belbelio.debugger.views.screen;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.CommandAction;
import com.belbelio.eclipse.toolkit.utility.CommandTarget;

/**
 * Action for managing the screen parameters:
 * <ul>
 * <li>Screen base address</li>
 * <li>Screen Dimensions</li>
 * <li>Pixel format</li>
 * </ul> 
 */
public class SetScreenParametersAction extends CommandAction
{
    /**
     * This command id is handed to CommandAction together with the target the action works on.
     */
    public static final String CMD = "SET_SCREEN_PARAMETERS";

    public SetScreenParametersAction(CommandTarget target)
    {
        super(CMD, target);
        // The label comes from the localized bundle.
        setText(SetScreenParametersAction_LS.TITLE);
        setImageDescriptor(DebuggerPlugin.getImageDescriptor("ScreenViewEditPref.png"));
    }
}
