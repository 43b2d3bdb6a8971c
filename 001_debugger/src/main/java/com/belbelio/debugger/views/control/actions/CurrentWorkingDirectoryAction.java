/*
 * Lets the user view and change the working directory of the debugger on the current connection.
 * run() asks the debugger for the directory and blocks until it answers, then queues openDialog on
 * the UI thread. openDialog shows the path in a SelectPathInputDialog, which adds filesystem and
 * workspace browse buttons to a JFace InputDialog. FileValidator checks each edit. The field holds
 * text in the form produced by VariableResolver.reverseResolve. The validator, the comparison and
 * the value sent back all use VariableResolver.resolve on the trimmed text, so all three see the
 * same path.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.views.control.PathSubstitutionDialog;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;

import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Action to view/set the debugger's current working directory.
 */
public class CurrentWorkingDirectoryAction extends AbstractDebugAction
{
    // ======================================================================
    // Construction/destruction
    // ======================================================================


    public CurrentWorkingDirectoryAction()
    {
        super(CurrentWorkingDirectoryAction_LS.CURRENT_WORKING_DIRECTORY);
        // INCONSISTENT is not among these states, unlike DisconnectAction, so the query cannot be
        // issued while the controller is in that state.
        setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                      ControllerStatePermissions.PermissionState.EXIT_CONNECTION,
                      ControllerStatePermissions.PermissionState.EXIT_APPLICATION);
    }


    // ======================================================================
    // Public API: From 'Action'
    // ======================================================================

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {

        // With no current connection, the REMOVE_CONNECTION text is shown as the error and the
        // debugger is never queried.
        final ConnectionController      controller   = ConnectionManager.getInstance().getCurrentConnection();
        if (controller == null) {
            showNoConnectionError(CurrentWorkingDirectoryAction_LS.REMOVE_CONNECTION);
        } else {
            try {
                final Commands                  commands = controller.commands();
                // This call blocks the calling thread until the debugger replies. If the wait is
                // interrupted or the command fails, the catch below swallows the exception, so no
                // dialog opens.
                final File                      cwd = commands.getCurrentWorkingDirectoryAndWait();
                // SWT widgets must be created on the display thread, and run() may be called from
                // elsewhere. The dialog is therefore posted with asyncExec and opens after run()
                // has returned.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override public void run() {
                        openDialog(commands, cwd);
                    }});
            } catch (InterruptedException | ExecutionException e) {
            }
        }
    }


    void openDialog(final Commands commands, final File cwd)
    {
        // The initial value is the absolute form of the fetched directory. The
        // SelectPathInputDialog constructor converts it with reverseResolve before it is shown.
        InputDialog dialog = new SelectPathInputDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                       CurrentWorkingDirectoryAction_LS.CWD_TITLE,
                                                       CurrentWorkingDirectoryAction_LS.CWD_MESSAGE,
                                                       cwd.getAbsolutePath(),
                                                       new FileValidator());
        // Cancel or closing the dialog changes nothing on the debugger.
        if (dialog.open() == InputDialog.OK)
        {
            File file = new File(VariableResolver.resolve(dialog.getValue().trim()));
            // File.equals compares the pathnames, not the directories on disk. Re-confirming the
            // shown value sends no command, but a different spelling of the same directory is
            // still sent.
            if (file.equals(cwd)) {
                return;
            }
            commands.setCurrentWorkingDirectory(file);
        }
    }


    // ======================================================================
    // Public static API
    // ======================================================================

    public static class FileValidator
            implements IInputValidator
    {
        /**
         * For IInputValidator, null means valid and any other string is shown as the error, with
         * OK disabled. Only text that resolves to an existing directory passes. An existing
         * regular file or a missing path is rejected.
         */
        @Override public String isValid(String newText) {
            String      text = VariableResolver.resolve(newText.trim());

            // A null result from resolve is reported as its own error, before a File is built from
            // it.
            if (text == null) {
                return "value is null"; //$NON-NLS-1$
            }
            File    file = new File(text);

            if (file.isDirectory()) {
                return null;
            }
            return "this directory does not exist"; //$NON-NLS-1$
        }

    }

    // ======================================================================
    // Helpers
    // ======================================================================

    private static class SelectPathInputDialog
            extends InputDialog
    {
        // ======================================================================
        // Construction/destruction
        // ======================================================================

        public SelectPathInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator)
        {
            // The initial value gets the same reverseResolve form that the browse buttons write,
            // so what the user sees is consistent.
            super(parentShell, dialogTitle, dialogMessage, VariableResolver.reverseResolve(initialValue), validator);
        }

        // ======================================================================
        // Public API: From 'InputDialog'
        // ======================================================================

        @Override
        protected void createButtonsForButtonBar(Composite parent)
        {
            // OK and Cancel come from the superclass. The two extra buttons use ids 3 and 4, which
            // differ from the OK and Cancel ids, so pressing them runs only their own listeners
            // and never closes this dialog.
            super.createButtonsForButtonBar(parent);

            Button fileSystemButton = createButton(parent, 3, CurrentWorkingDirectoryAction_LS.FILESYSTEM, false);
            fileSystemButton.setToolTipText(CurrentWorkingDirectoryAction_LS.FILESYSTEM_TOOLTIP);
            fileSystemButton.addSelectionListener(new SelectionAdapter() {
                @Override public void widgetSelected(SelectionEvent ev) {
                    DirectoryDialog     dialog = new DirectoryDialog(getShell(), SWT.OPEN);

                    dialog.setText(CurrentWorkingDirectoryAction_LS.CWD_BROWSE_TEXT);
                    dialog.setMessage(CurrentWorkingDirectoryAction_LS.CWD_BROWSE_MESSAGE);
                    // The current field text is trimmed and resolved, so the directory chooser
                    // opens at the real folder the field names.
                    String                                      currentName = VariableResolver.resolve(myGetText().getText().trim());

                    // If the text is blank or cannot be resolved, no filter path is set, and the
                    // chooser opens at its own default location.
                    if (currentName != null && currentName.trim().length() != 0) {
                        dialog.setFilterPath(currentName);
                    }
                    String      dirname = dialog.open();

                    // A null result means the chooser was cancelled, so the field is left
                    // unchanged. A chosen folder is written back in reverseResolve form.
                    if (dirname != null) {
                        String      unresolved = VariableResolver.reverseResolve(dirname);

                        myGetText().setText(unresolved);
                    }
                }});

            Button workspaceButton = createButton(parent, 4, CurrentWorkingDirectoryAction_LS.WORKSPACE, false);
            workspaceButton.setToolTipText(CurrentWorkingDirectoryAction_LS.WORKSPACE_TOOLTIP);

            workspaceButton.setLayoutData(GridDataFactory.swtDefaults().create());

            workspaceButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent ev)
                {
                    Text        text = myGetText();
                    IContainer  initialRoot = null;
                    String              resolvedPath = VariableResolver.resolve(text.getText().trim());
                    // The resolved text is turned into a file URI and matched against workspace
                    // folders and projects by their location on disk. The first match becomes the
                    // initial selection. With no match, or text that does not resolve, the
                    // selection dialog opens with nothing selected.
                    IContainer[]        hostPathResources = resolvedPath == null ? null : ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(new File(resolvedPath).toURI());

                    if (hostPathResources != null && hostPathResources.length != 0) {
                        initialRoot = hostPathResources[0];
                    }
                    // The third argument allows typing a new container name. The unresolved field
                    // text fills the message's first format argument.
                    ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), initialRoot, true,
                                                                                   MessageFormat.format(CurrentWorkingDirectoryAction_LS.BROWSE_WORKSPACE_MESSAGE, text.getText()));
                    dialog.showClosedProjects(true);
                    dialog.setTitle(CurrentWorkingDirectoryAction_LS.BROWSE_WORKSPACE_TITLE);
                    if (dialog.open() == ContainerSelectionDialog.OK)
                    {
                        // Each result entry is a workspace IPath. It is looked up with findMember,
                        // and a path with no existing member, such as a newly typed name, is
                        // skipped. If several members exist, the last one processed sets the text.
                        // The member's OS location is reverse-resolved and then passed to
                        // PathSubstitutionDialog.normalizePath with true.
                        for (Object obj : dialog.getResult()) {
                            if (obj instanceof IPath) {
                                IPath path = (IPath)obj;
                                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
                                if (resource != null)
                                {
                                    text.setText(PathSubstitutionDialog.normalizePath(VariableResolver.reverseResolve(resource.getLocation().toOSString()), true));
                                }
                            }
                        }
                        return;
                    }
                }
            });

        }


        // ======================================================================
        // Helpers
        // ======================================================================

        Text myGetText() {
            // Returns the dialog's input Text widget, which the browse listeners both read and
            // overwrite.
            return getText();
        }

    }

}
