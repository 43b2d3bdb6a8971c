/*
 * Writes the breakpoint and watchpoint models of the page's controller to an XML file chosen in a
 * save dialog. run asks for the file, starting in the last path stored under
 * LAST_IMPORT_EXPORT_PATH_KEY. It then calls writeTo, refreshes the workspace for the file and
 * stores the chosen path. writeTo writes the XML header, then the breakpoint model, then the
 * watchpoint model, and logs any failure instead of throwing it.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * ExportAction exports the model data to an XML file
 *
 */
public class ExportAction extends Action
{
    private static final String                EMPTY_STRING = "";                        //$NON-NLS-1$
    private BreakpointPage mPage;
    static final String LAST_IMPORT_EXPORT_PATH_KEY = "com.belbelio.debugger.views.breakpoints.actions.ExportAction.LastUsedPath";

    public ExportAction(BreakpointPage page)
    {
        super(ExportAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Export.gif"));  // NLS
        mPage = page;
    }

    @Override
    public void run()
    {
        FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
        // Holds the last stored path. An empty value means none was saved, so the dialog is given
        // a null filter path.
        String numSaves = DebuggerPlugin.getPreferences().getString(LAST_IMPORT_EXPORT_PATH_KEY);

        dialog.setFilterPath( numSaves.equals(EMPTY_STRING) ? null : numSaves);
        dialog.setFilterExtensions(new String[] { "*.breakpoints", "*.*" }); // NLS
        dialog.setFilterNames(new String[] { ExportAction_LS.FILES, ExportAction_LS.ALL_FILES });
        dialog.setFilterIndex(0);

        String selectedFile = dialog.open();

        if (selectedFile != null && !selectedFile.trim().isEmpty())
        {
            File file = new File(selectedFile);
            // writeTo logs its own errors, so the refresh and the stored path below still run
            // after a failed write.
            writeTo(file);

            try
            {
                WorkspaceUtils.refreshProject(file);
            }
            catch (CoreException e)
            {
                DebuggerPlugin.log(e);
            }

            // The full file path, not its folder, is stored and passed back as the filter path
            // next time.
            DebuggerPlugin.getPreferences().setValue(LAST_IMPORT_EXPORT_PATH_KEY, selectedFile);
        }
    }

    public void writeTo(File saveFile)
    {
        FileOutputStream out = null;
        XMLWriter        writer = null;

        try
        {
            out = new FileOutputStream(saveFile);
            writer = new XMLWriter(out);
            writer.writeHeader();
            
            ConnectionManager.getInstance().getBreakpointModel().saveState(writer, mPage.getAnchor().getController());
            ConnectionManager.getInstance().getWatchpointModel().saveState(writer, mPage.getAnchor().getController());
        }
        catch (Exception e)
        {
            DebuggerPlugin.log(e);
        }
        finally
        {
            // Each close is guarded because either constructor above may have thrown before its
            // variable was set.
            if (writer != null)
            {
                writer.close();
            }

            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    DebuggerPlugin.log(e);
                }
            }
        }
    }
}
