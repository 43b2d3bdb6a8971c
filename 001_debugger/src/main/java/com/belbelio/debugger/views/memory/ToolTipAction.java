/*
 * A toggle action bound to a MemoryPanel's tooltip setting.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Turns the tool tips on and off in the data viewer panel
 */
public class ToolTipAction extends Action
{
    private MemoryPanel mOwner;

    public ToolTipAction(MemoryPanel memoryPanel)
    {
        super(ToolTipAction_LS.TOOLTIPS,
              DebuggerPlugin.getImageDescriptor("LightBulb.gif"));
        setToolTipText(ToolTipAction_LS.TOOLTIPS);
        mOwner = memoryPanel;
        setChecked(mOwner.showToolTips());
    }

    @Override
    public void run()
    {
        mOwner.setShowToolTips(!mOwner.showToolTips());
        // The checked state is read back from the panel after the update, so it shows what the
        // panel actually stored.
        setChecked(mOwner.showToolTips());
    }
}
