/*
 * Replaces the breakpoints and watchpoints of the page's connection with those read from a file
 * the user picks. run asks for the file on the UI thread. On another thread it then saves the
 * current points to a temporary file through ExportAction, removes all points and calls readFrom.
 * If that read fails, the saved points are read back the same way. readFrom reads the file twice,
 * once into the breakpoint model and once into the watchpoint model, and saves both models only
 * when both reads succeed.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Imports breakpoints and watchpoints from a file
 */

public class ImportAction extends Action {
    private static final String EMPTY_STRING = "";
    /**
     * Page whose anchor supplies the connection controller for every read, save and export.
     */
    private BreakpointPage mPage;

    public ImportAction(BreakpointPage page) {
        super(ImportAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Import.gif"));
        this.mPage = page;
    }

    @Override
    public void run() {
        // collect a file name using a dialog
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);

        // filter path stored in preferences
        final String savedPath = DebuggerPlugin.getPreferences().getString("com.belbelio.debugger.views.breakpoints.actions.ExportAction.LastUsedPath");
        // An empty stored path becomes null, so the dialog is not given an empty directory.
        dialog.setFilterPath(savedPath.equals(EMPTY_STRING) ? null : savedPath);
        dialog.setFilterExtensions(new String[] {"*.breakpoints", "*.*"});
        dialog.setFilterNames(new String[] {ImportAction_LS.FILES, ImportAction_LS.ALL_FILES});
        dialog.setFilterIndex(0);
        String result = dialog.open();
        // open returns null when the dialog is cancelled, and a blank name is treated the same
        // way.
        if ((result == null) || result.trim().isEmpty())
            return;

        final File file = new File(result);

        // remember path for next time
        DebuggerPlugin.getPreferences().setValue("com.belbelio.debugger.views.breakpoints.actions.ExportAction.LastUsedPath", result);
        if ((!file.isFile()) || (!file.canRead())) {
            DebuggerPlugin.log(MessageFormat.format(ImportAction_LS.ERROR, file.getPath()));
            return;
        }

        // With no connection controller, nothing is imported and nothing is logged.
        final ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null) {
            // The snapshot, removal, reads and reanimation run on another thread in that order.
            // removeAll comes before readFrom, so the file is read into an emptied breakpoint
            // controller.
            Task.callOnAnotherThread(new Runnable() {
                @Override
				public void run() {
                    final BreakpointController breakpointController = BreakpointController.getController(controller);
                    // The current points are kept in a scratch file and read back if the chosen
                    // file cannot be read.
                    File previous = null;
                    try {
                        previous = File.createTempFile("import", ".breakpoints");
                        new ExportAction(mPage).writeTo(previous);
                    }
                    catch(IOException exception) {
                        DebuggerPlugin.log(exception);
                    }
                    breakpointController.removeAll();
                    // If the chosen file fails and a snapshot exists, the snapshot is read back.
                    // If the snapshot could not be created, the points stay removed.
                    if (!readFrom(file) && (previous != null))
                        readFrom(previous);
                    if (previous != null)
                        previous.delete();
                    // Runs whatever the reads returned.
                    breakpointController.reanimateBreakpointsAndWait();
                }
            });
        }
    }
    
    /**
     * Reads breakpoint and watchpoint settings from the specified file
     * and then saves the resulting state.
     * 
     * @param saveFile the file containing debugger settings
     * @return false, with nothing saved, if either read failed
     */

    public boolean readFrom(File saveFile) {
        // Declared outside the try blocks so the finally clauses can close whatever was opened
        // before an exception.
        FileReader in = null;
        XMLReader reader = null;
        boolean readFailed = false;

        try {
            // load breakpoints
            in = new FileReader(saveFile);
            reader = new XMLReader(in);

            ConnectionManager.getInstance().getBreakpointModel().readState(reader, mPage.getAnchor().getController());
        }
        catch(Exception exception) {
            // Any exception, not only an I/O error, marks the read as failed, and the watchpoint
            // pass still runs afterwards.
            readFailed = true;
            DebuggerPlugin.log(exception);
        }
        finally {
            // The XML reader is closed before the FileReader beneath it, and both are closed even
            // if readState threw.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch(IOException exception) {
                    DebuggerPlugin.log(exception);
                }
                reader = null;
            }

            if (in != null) {
                try {
                    in.close();
                }
                catch(IOException exception) {
                    DebuggerPlugin.log(exception);
                }
                in = null;
            }
        }

        in = null;
        reader = null;

        // The file is opened a second time, so the watchpoint model reads from the start with a
        // fresh reader.
        try {
            // load watchpoints
            in = new FileReader(saveFile);
            reader = new XMLReader(in);

            ConnectionManager.getInstance().getWatchpointModel().readState(reader, mPage.getAnchor().getController());
        }
        catch(Exception exception) {
            readFailed = true;
            DebuggerPlugin.log(exception);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch(IOException exception) {
                    DebuggerPlugin.log(exception);
                }
                reader = null;
            }

            if (in != null) {
                try {
                    in.close();
                }
                catch(IOException exception) {
                    DebuggerPlugin.log(exception);
                }
                in = null;
            }
        }

        // Skipped when either read failed; the caller then reads back the points it kept.
        if (readFailed)
            return false;
        // Reached only when both passes succeeded, so a half-read file leaves both models unsaved.
        ConnectionManager.getInstance().getBreakpointModel().saveState(mPage.getAnchor().getController());
        ConnectionManager.getInstance().getWatchpointModel().saveState(mPage.getAnchor().getController());
        return true;
    }
}
