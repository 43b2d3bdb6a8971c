/*
 * Menu or toolbar action that opens an import-memory dialog for its memory panel.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

public class ImportMemoryAction extends Action
{
    /** The memory view. */
    private MemoryPanel mOwner;


    public ImportMemoryAction(MemoryPanel owner)
    {
        super(ImportMemoryAction_LS.TITLE,
              DebuggerPlugin.getImageDescriptor("Import.gif"));

        mOwner = owner;
    }


    @Override
    public void run()
    {
        super.run();

        // A new dialog is built on every run, so no dialog state carries over between imports.
        ImportMemoryDialog dialog = new ImportMemoryDialog(mOwner);
        dialog.open();
    }
}
