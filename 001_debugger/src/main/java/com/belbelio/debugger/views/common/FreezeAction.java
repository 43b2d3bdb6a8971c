package com.belbelio.debugger.views.common;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import org.eclipse.jface.action.Action;

/** Freezes the Freezable passed into the action constructor
*/
public class FreezeAction extends Action
{
    private Freezable   mFreezable;

    /** Constructs the freeze action, This needs a freezable status line object*/
    public FreezeAction(Freezable freezable)
    {
        super(FreezeAction_LS.TITLE, ToolkitPlugin.getImageDescriptor("PinView.gif")); //$NON-NLS-1$
        setToolTipText(FreezeAction_LS.TITLE);
        mFreezable = freezable;
        // The freezable must be non-null; the button starts in its current frozen state.
        setChecked(mFreezable.isFrozen());
    }

    @Override
    public void run()
    {
        mFreezable.setFrozen(!mFreezable.isFrozen());
        // Re-reads the state instead of assuming the toggle took effect, so the button shows the
        // real state.
        setChecked(mFreezable.isFrozen());
    }
}
