/*
 * Static helpers that build the browse buttons of the files panels: local file and directory
 * browsers, and workspace file and directory choosers. Each helper creates the button in parent,
 * sets its label, tooltip and help context, gives it non-growing, vertically centred grid layout
 * data, and links it to the text field that receives the chosen path. The workspace variants also
 * install a selection validator that rejects any item of the wrong resource type and enable the
 * Eclipse workspace variable option.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.eclipse.toolkit.widget.browser.AbstractBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.DirectoryBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.FileBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceDirectoryBrowseButton;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class UIFactory {



	/**
	 * Workspace chooser for IContainer items; the result is typed as WorkspaceBrowseButton, which
	 * the directory button class must extend for this to compile.
	 */
	public static WorkspaceBrowseButton createDirectoryWorkspaceButton(
			Composite parent, Text txtValue) {

		WorkspaceDirectoryBrowseButton cmdWorkspace = new WorkspaceDirectoryBrowseButton(
				parent, SWT.PUSH);
		cmdWorkspace.setText(FilesTabMessages.M_WORKSPACE);
		HelpContextIDs.register(cmdWorkspace, "com.belbelio.debugger.launcher2.HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_DIR");

		cmdWorkspace.setToolTipText(FilesTabMessages.M_WORKSPACE_DIRECTORY_BUTTON_TOOLTIP);
		cmdWorkspace.setTitle(FilesTabMessages.M_WORKSPACE_DIRECTORY_BROWSER_TITLE);
		cmdWorkspace.setMessage(FilesTabMessages.M_WORKSPACE_DIRECTORY_BROWSER_MESSAGE);

		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.CENTER;

		cmdWorkspace.setLayoutData(gd);

		// The text field is optional here; without it the button is not linked to one.
		if (txtValue != null) {
			cmdWorkspace.setTextControl(txtValue);
		}

		// The two status objects are created once per validator and reused on every validate call.
		cmdWorkspace
				.setValidtor((ISelectionStatusValidator) new ISelectionStatusValidator() {
					// Error status with an empty message.
					private IStatus fgErrorStatus = new StatusInfo(
							IStatus.ERROR, ""); //$NON-NLS-1$
					private IStatus fgOKStatus = new StatusInfo();

					@SuppressWarnings("boxing")
					public IStatus validate(Object selection[]) {
						// Every selected item must be an IContainer: one file in the selection
						// fails it, while an empty selection passes.
						for (Object s : selection) {
							if (!(s instanceof IContainer)) {
								return fgErrorStatus;
							}
						}

						return fgOKStatus;
					}
				});

		cmdWorkspace.setUseEclipseWorkspaceVar(true);

		return cmdWorkspace;
	}

	/**
	 * Uses createBrowseButton with a DirectoryBrowser and the directory tooltip, then registers a
	 * directory-specific help ID on top of the generic one set there.
	 */
	public static BrowseButton createDirectoryBrowseButton(Composite parent,
			Text txtValue) {

		BrowseButton cmd = createBrowseButton(parent, txtValue, new DirectoryBrowser(),
				FilesTabMessages.M_BROWSE_DIR_TOOLTIP);

		HelpContextIDs.register(cmd, "com.belbelio.debugger.launcher2.HELPID_CMD_FILE_SELECTION_PANEL_BROWSE_DIR");
		return cmd ;
	}

	public static BrowseButton createFileBrowseButton(Composite parent,
			Text txtValue) {

		return createBrowseButton(parent, txtValue, new FileBrowser(),
				FilesTabMessages.M_BROWSE_TOOLTIP);
	}

	/**
	 * Like the plain file variant, but the FileBrowser gets filter names, extensions and a default
	 * filter index, passed on as given.
	 */
	public static BrowseButton createFileBrowseButton(Composite parent,
			Text txtValue, String filterNames[], String filterExtensions[],
			int defaultIndex) {

		return createBrowseButton(
				parent,
				txtValue,
				new FileBrowser(filterNames, filterExtensions, defaultIndex),
				FilesTabMessages.M_BROWSE_TOOLTIP);
	}

	/**
	 * Shared builder for the local file and directory buttons: the browser decides what can be
	 * chosen, while label, help ID and layout are the same for each.
	 */
	public static BrowseButton createBrowseButton(Composite parent,
			Text txtValue, AbstractBrowser browser, String tooltip) {
		BrowseButton cmdBrowse = new BrowseButton(parent, SWT.NONE);
		HelpContextIDs.register(cmdBrowse, "com.belbelio.debugger.launcher2.HELPID_CMD_FILE_SELECTION_PANEL_BROWSE");
		cmdBrowse.setText(FilesTabMessages.M_BROWSE_BUTTON);
		cmdBrowse.setToolTipText(tooltip);
		cmdBrowse.setBrowser(browser);

		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.CENTER;

		cmdBrowse.setLayoutData(gd);
		cmdBrowse.setTextControl(txtValue);

		return cmdBrowse;
	}

	/**
	 * Workspace chooser for files; the validator below accepts a selection only when every item is
	 * an IFile.
	 */
	public static WorkspaceBrowseButton createWorkspaceButton(Composite parent,
			Text txtValue) {

		WorkspaceBrowseButton cmdWorkspace = new WorkspaceBrowseButton(parent,
				SWT.PUSH);
		cmdWorkspace.setText(FilesTabMessages.M_WORKSPACE);
		HelpContextIDs.register(cmdWorkspace, "com.belbelio.debugger.launcher2.HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_FILE");

		cmdWorkspace.setToolTipText(FilesTabMessages.M_WORKSPACE_BUTTON_TOOLTIP);
		cmdWorkspace.setTitle(FilesTabMessages.M_WORKSPACE_BROWSER_TITLE);
		cmdWorkspace.setMessage(FilesTabMessages.M_WORKSPACE_BROWSER_MESSAGE);

		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.CENTER;

		cmdWorkspace.setLayoutData(gd);

		if (txtValue != null) {
			cmdWorkspace.setTextControl(txtValue);
		}

		cmdWorkspace
				.setValidtor((ISelectionStatusValidator) new ISelectionStatusValidator() {
					private IStatus fgErrorStatus = new StatusInfo(
							IStatus.ERROR, ""); //$NON-NLS-1$
					private IStatus fgOKStatus = new StatusInfo();

					@SuppressWarnings("boxing")
					public IStatus validate(Object[] selection) {
						for (Object s : selection) {
							// A selected folder or project makes the whole selection invalid.
							if (!(s instanceof IFile)) {
								return fgErrorStatus;
							}
						}

						return fgOKStatus;
					}
				});

		cmdWorkspace.setUseEclipseWorkspaceVar(true);

		return cmdWorkspace;
	}

	
}
