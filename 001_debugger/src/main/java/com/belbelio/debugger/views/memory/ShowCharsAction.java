/*
 * A toolbar toggle that flips whether the owning MemoryPanel shows its character column, keeping
 * the action's checked state and tooltip in step with the panel.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

public class ShowCharsAction extends Action
{
    private MemoryPanel mOwner;

    public ShowCharsAction(MemoryPanel memoryPanel)
    {
        super(ShowCharsAction_LS.SHOW,
              DebuggerPlugin.getImageDescriptor("ShowChars.png")); //$NON-NLS-1$
        mOwner = memoryPanel;
        adjustToCurrentState();
    }

    private void adjustToCurrentState()
    {
        // Reads the panel's setting rather than the action's own checked state, so the action
        // follows the panel after every run.
        boolean showChars = mOwner.showCharacters();
        setToolTipText( showChars ?
	    ShowCharsAction_LS.SHOW :
                        ShowCharsAction_LS.HIDE);
        setChecked(showChars);
    }

    @Override
    public void run()
    {
        mOwner.setShowCharacters(!mOwner.showCharacters() );
        adjustToCurrentState();
    }
}
