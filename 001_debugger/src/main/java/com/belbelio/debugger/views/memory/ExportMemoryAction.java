/*
 * Toolbar action that opens the memory export dialog for the panel that owns it.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * MemoryPanel toolbar action for exporting memory
 */
public class ExportMemoryAction extends Action
{
    
    private MemoryPanel mOwner;
    
    public ExportMemoryAction(MemoryPanel owner)
    {
        super(ExportMemoryAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Export.gif"));
        mOwner = owner;
    }
    
    @Override
    public void run()
    {
        super.run();
        // A new dialog is created on every run, tied to the panel it exports from.
        ExportMemoryDialog dialog = new ExportMemoryDialog(mOwner);
        dialog.open();
        
    }

}
